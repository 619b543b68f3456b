package unnamed;

/**
 * 同盟 - one alliance entry, Resources.delays[0..count-1].
 */
public final class Delay {
    public static byte count;
    public byte troopId;
    public byte turnsLeft;
}
