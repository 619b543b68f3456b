/*
 * Returns a fresh copy of map 3 and ignores the city id.
 */
package unnamed;

/**
 * 战场地图 D - a new copy of /maps/d.txt for every siege.
 */
public final class SiegeMapD {
    public static final byte[][] load(byte cityId) {
        return Resources.copyMap(3);
    }
}
