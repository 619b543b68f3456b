/*
 * Returns a fresh copy of map 2 and ignores the city id.
 */
package unnamed;

/**
 * 战场地图 C - a new copy of /maps/c.txt for every siege.
 */
public final class SiegeMapC {
    public static final byte[][] load(byte cityId) {
        return Resources.copyMap(2);
    }
}
