/*
 * One city's economy, garrison and stores. applyUpkeep and applyHarvest add the income that
 * Resources.roller computes from morale or loyalty, the tax rate and the population, capping the
 * total at 9999.
 */
package unnamed;

/**
 * 城市 - Resources.cities[1..36].
 */
public final class City {
    public byte id;
    public String name;
    public byte type;
    public short ownerId;
    public short governorId;
    public String rulerName;
    public String governorName;
    public short gold;
    public short food;
    public short population;
    public short morale;
    public int flags;
    public byte facilities;
    public short loyalty;
    public short fortification;
    public byte taxRate;
    public byte recruitRate;
    public General officers[] = new General[10];
    public byte garrisonCount;
    public General reserve[] = new General[0];
    public byte reserveCount;
    public General wandering[] = new General[0];
    public byte wanderingCount;
    public int troopTotal;
    public short soldiers;
    public short horses;
    public short wood;
    public short iron;
    public short walls;
    public short treasure;
    public byte stability;

    /**
     * 收税: yearly gold income, at most 9999.
     */
    public final void applyUpkeep() {
        // The sum and the cap are computed in int, and the result is narrowed to short only after
        // the cap.
        gold = (short) Math.min(9999, gold + Resources.roller.calcIncome(morale, taxRate, population));
    }

    /**
     * 收粮: rice income, at most 9999.
     */
    public final void applyHarvest() {
        // Same as applyUpkeep, but driven by loyalty instead of morale.
        food = (short) Math.min(9999, food + Resources.roller.calcIncome(loyalty, taxRate, population));
    }
}
