package unnamed;

/**
 * 战场地图 D - a new copy of /maps/d.txt for every siege.
 */
public final class ItemTableD {
    public static final byte[][] load(byte side) {
        return Resources.copyMap(3);
    }
}
