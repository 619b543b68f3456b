/*
 * Holds three short values. The constructor narrows each int argument with a plain cast, keeping
 * its low 16 bits.
 */
package unnamed;

/**
 * Three short values.
 */
public final class Triple extends Object {
    public short first;
    public short second;
    public short third;

    public Triple(int first, int second, int third) {

        this.first = (short) first;
        this.second = (short) second;
        this.third = (short) third;
    }
}
