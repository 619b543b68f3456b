package unnamed;

import sango.Sango;

/**
 * 野战 - the field battle of two generals (BattleCanvas) and its duel hook (BattleCanvas3).
 */
public final class BattleScene extends Thread {
    public BattleCanvas2 map;
    public Sango midlet;
    public byte phase;
    public byte messageIndex;
    public byte strengthLoss;
    public byte duelResult;
    public byte selectedUnit;
    public byte attackerCount;
    public byte defenderCount;
    public byte gridWidth = 16;
    public byte gridHeight = 7;
    public byte leftFormation;
    public byte rightFormation;
    public byte tacticLevels[] = {1, 0, 0, 0};
    public Unit attackers[];
    public Unit defenders[];
    public short attackerDamage[] = new short[4];
    public short defenderDamage[] = new short[4];
    public byte terrainMap[][] = new byte[7][16];

    public BattleScene(BattleCanvas2 map, Sango midlet, General player, General enemy, boolean playerAttacks, byte terrain) {
        this.map = map;
        this.midlet = midlet;
    }

    public final void setupBattle(byte formation) {
    }

    public final void nextUnitTurn() {
    }

    public final byte tacticCost(byte i) {
        return 0;
    }

    public final boolean canUseTactic(byte i) {
        return false;
    }

    public final void confirmTactic() {
    }

    public final void finishTactic() {
    }

    public final void updateStats() {
    }

    public final boolean rollDamage(boolean leftSide) {
        return false;
    }

    public final void skipAnimation() {
    }

    public final void continueTurn() {
    }

    public final void retreat(boolean enemySide) {
    }
}
