/*
 * Returns a fresh copy of map 1 and ignores the city id.
 */
package unnamed;

/**
 * 战场地图 B - a new copy of /maps/b.txt for every siege.
 */
public final class SiegeMapB {
    public static final byte[][] load(byte cityId) {
        return Resources.copyMap(1);
    }
}
