package unnamed;

/**
 * 战场地图 B - a new copy of /maps/b.txt for every siege.
 */
public final class ItemTableB {
    public static final byte[][] load(byte side) {
        return Resources.copyMap(1);
    }
}
