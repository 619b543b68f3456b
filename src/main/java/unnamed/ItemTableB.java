package unnamed;

public final class ItemTableB {
    public static final byte[][] load(byte side) {
        return null;
    }
}
