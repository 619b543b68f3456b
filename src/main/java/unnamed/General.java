/*
 * Plain mutable record of one general's stats, equipment ids and army type, shared by reference
 * among cities, armies and battles.
 */
package unnamed;

/**
 * 武将 - one general, Resources.generals[1..228].
 */
public final class General {
    public short id;
    public String name;
    public short troops;
    public byte hp;
    public byte maxHp;
    // 100 = 君主
    public byte loyalty;
    public byte attack;
    public byte command;
    public byte intelligence;
    public short experience;
    public byte rank;
    // 武器 id
    public byte weaponId;
    // 防具 id
    public byte armorId;
    public byte armyType;
    public boolean active;
}
