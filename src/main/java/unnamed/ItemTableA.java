package unnamed;

public final class ItemTableA {
    public static final byte[][] load(byte side) {
        return null;
    }
}
