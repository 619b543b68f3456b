package unnamed;

public final class ItemTableD {
    public static final byte[][] load(byte side) {
        return null;
    }
}
