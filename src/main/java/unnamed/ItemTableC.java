package unnamed;

/**
 * 战场地图 C - a new copy of /maps/c.txt for every siege.
 */
public final class ItemTableC {
    public static final byte[][] load(byte side) {
        return Resources.copyMap(2);
    }
}
