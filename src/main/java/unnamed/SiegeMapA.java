/*
 * Returns a fresh copy of map 0 and ignores the city id.
 */
package unnamed;

/**
 * 战场地图 A - a new copy of /maps/a.txt for every siege.
 */
public final class SiegeMapA {
    public static final byte[][] load(byte cityId) {
        return Resources.copyMap(0);
    }
}
