package unnamed;

/**
 * Container with a short array and a byte value.
 */
public final class Holder extends Object {
    /**
     * Nothing here ties count to the length of values.
     */
    public short[] values;
    public byte count;
}
