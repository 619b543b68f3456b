/*
 * Holds one save slot's name and the in-game year and month.
 */
package unnamed;

/**
 * 存档信息 - name null = empty slot.
 */
public final class SaveSlot {
    public String name;
    public short year;
    public byte month;
}
