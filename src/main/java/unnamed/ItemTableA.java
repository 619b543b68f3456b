package unnamed;

/**
 * 战场地图 A - a new copy of /maps/a.txt for every siege.
 */
public final class ItemTableA {
    public static final byte[][] load(byte side) {
        return Resources.copyMap(0);
    }
}
