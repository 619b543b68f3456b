/*
 * One army: its id, leader, name and the cities it holds, counted by cityCount.
 */
package unnamed;

/**
 * 势力 - Resources.armies[1..7].
 */
public final class Army {
    public byte armyId;
    public short leaderId;
    public String name;
    public City cities[] = new City[36];
    public byte cityCount;
}
