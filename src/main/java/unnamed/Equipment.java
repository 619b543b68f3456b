/*
 * Plain record of a name, a cost and a bonus, with no behaviour.
 */
package unnamed;

/**
 * 装备 - one equipment record.
 */
public final class Equipment {
    public String name;
    public short cost;
    public byte bonus;
}
