/*
 * Holds an x and y coordinate pair as bytes.
 */
package unnamed;

public final class Position {
    public byte x;
    public byte y;
}
