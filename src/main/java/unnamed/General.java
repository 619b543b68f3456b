package unnamed;

/**
 * 武将 - one general, Resources.generals[1..228].
 */
public final class General {
    public short id;
    public String name;
    public short troops;
    public byte hp;
    public byte maxMorale;
    // 忠诚, 100 = 君主
    public byte morale;
    public byte attack;
    public byte command;
    public byte intelligence;
    public short experience;
    public byte rank;
    // 武器 id
    public byte attackTerrain;
    // 防具 id
    public byte defenseTerrain;
    public byte armyType;
    public boolean active;
}
