package unnamed;

import sango.Sango;

/**
 * 攻城战 - the siege-map battle base. Player side: bit 0x40; enemy side: bit 0x80.
 */
public abstract class GameState implements Runnable {
    public Sango sango;
    public MainGame game;
    public short sideId;
    public short ownerId;
    public City city;
    public General units[] = new General[10];
    public General battleSide[] = new General[10];
    public byte unitCount;
    public byte enemyCount;
    public Position generalPositions[] = new Position[10];
    public Position enemyPositions[] = new Position[10];
    public byte attackerState[] = new byte[10];
    public byte defenderState[] = new byte[10];
    public short gold;
    public short food;
    public short cityGold;
    public short foodBonus;
    public byte mobility;
    public byte reserveMobility;
    public boolean ended;
    public byte xStep = 1;
    public byte yStep = 1;
    public byte xBase;
    public byte yBase;
    public byte processIndex;
    public byte cityCount;
    public byte cityIds[] = new byte[8];
    public boolean rewardPending;
    public boolean changed;
    public EnemyAi actor;
    public byte state;
    public String resultMessage;
    public byte day;
    public byte enemyNameIndex;
    public byte enemyTitleIndex;
    public byte selectedTerrain;
    public boolean defeated;
    public boolean foodOut;
    public boolean playerTurn;

    public abstract void initBattle();

    /**
     * Opens the siege after Resources.roller.loadIconSet(city.id) and the constructor: positions, the
     * canvas, the enemy AI, then the siege thread.
     */
    public final void begin() {
    }

    /**
     * The siege thread.
     */
    public final synchronized void run() {
    }

    public abstract void addUnit(General g, byte cityId, boolean playerSide);

    public abstract void endPhase(boolean playerSideLost);

    public abstract void finishBattle();

    public abstract void actOnTurn();

    public final byte occupantAt(byte cell) {
        if ((cell & 0x40) != 0) {
            return 1;
        }
        if ((cell & 0x80) != 0) {
            return 2;
        }
        return 0;
    }

    public final void updateCity(City c) {
    }

    public final void notifyUnitAdded(General g, boolean playerSide) {
    }

    public final void assignUnits(byte states[], General roster[], byte count) {
    }

    public final synchronized void refresh() {
        notifyAll();
    }

    public final int armyIndex(short leaderId) {
        return Resources.roller.findGroupIndex(leaderId);
    }

    public final int tacticCost(byte t) {
        return 2 + t / 3;
    }

    public final int tacticDamage(General att, General tgt, byte t, short targetFood) {
        return 0;
    }

    public final void applyTactic(int dmg, byte t) {
    }

    public final void damageUnit(General tgt, byte states[], byte idx, byte attIdx, int dmg, boolean byPlayer) {
    }

    public final int moveCost(byte cell, byte armyType) {
        return 1;
    }

    public final int cellFlags(byte x, byte y) {
        return 0;
    }

    public final byte availableStrategies(General g) {
        return 1;
    }

    public final boolean canUseTactic(byte att, byte tgt, byte t, boolean playerSide) {
        return false;
    }
}
