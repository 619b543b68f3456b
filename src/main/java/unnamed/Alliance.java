/*
 * One alliance slot: the allied army's id and the turns it has left.
 */
package unnamed;

/**
 * 同盟 - one alliance entry, Resources.alliances[0..count-1].
 */
public final class Alliance {
    public static byte count;
    public byte armyId;
    public byte turnsLeft;
}
