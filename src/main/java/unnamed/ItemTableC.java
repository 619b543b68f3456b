package unnamed;

public final class ItemTableC {
    public static final byte[][] load(byte side) {
        return null;
    }
}
