/*
 * Shop shelves: item id lists, columns 0-2 armour and 3 weapons.
 */
package unnamed;

/**
 * 商店货架 - item ids; columns 0-2 armour, 3 weapons.
 */
public final class CellTable {
    public byte column0[];
    public byte column1[];
    public byte column2[];
    public byte column3[];
}
