/*
 * Shares one battle grid statically, with a default size of 33 by 19.
 */
package unnamed;

/**
 * 战场地图 - cells[y][x]: low nibble terrain, 0x40 player unit, 0x80 enemy unit.
 */
public final class Terrain {
    public static byte cells[][];
    public static int width = 33;
    public static int height = 19;
}
