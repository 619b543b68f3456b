/*
 * The neighbours of one city, as cityIds[0..count-1].
 */
package unnamed;

/**
 * 相邻城市.
 */
public final class CityGroup {
    public byte cityIds[];
    public byte count;
}
