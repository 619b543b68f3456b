/*
 * Runs one siege battle on its own thread: begin() has the subclass set up the map, builds the
 * canvas and the enemy AI, then starts run(), which alternates the player's phase and the enemy's
 * phase and charges both sides food once per round. The siege thread and the UI share this
 * object's monitor: run() and openShop() block in wait(), and refresh() wakes them. Generals,
 * positions and states are parallel arrays for each side, with index 0 as the leader. A state of 0
 * or above 3 means the general is on the map and 1 to 3 means he is not. Leaving the map clears
 * the side bits of his cell in Terrain.cells.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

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
    /**
     * Player generals; index 0 is the commander, and his state reaching 2 or 3 triggers
     * commanderLost().
     */
    public General units[] = new General[10];
    public General enemies[] = new General[10];
    public byte unitCount;
    public byte enemyCount;
    /**
     * Parallel to units; enemyPositions is parallel to enemies in the same way.
     */
    public Position generalPositions[] = new Position[10];
    public Position enemyPositions[] = new Position[10];
    /**
     * 0 or above 3 counts as on the map. damageUnit sets 2 on capture and notifyUnitAdded sets 3
     * on leaving.
     */
    public byte unitStates[] = new byte[10];
    public byte enemyStates[] = new byte[10];
    public short gold;
    public short food;
    public short enemyGold;
    public short enemyFood;
    public byte mobility;
    public byte enemyMobility;
    public boolean playerDefends;
    public byte xStep = 1;
    public byte yStep = 1;
    public byte xBase;
    public byte yBase;
    public byte processIndex;
    public byte cityCount;
    public byte cityIds[] = new byte[8];
    public boolean rewardPending;
    /**
     * Once true, run() leaves its loop and finishes the battle; commanderLost checks it after
     * endPhase.
     */
    public boolean changed;
    public EnemyAi actor;
    /**
     * Result code from a shop screen: 0 while the shop is open, and openShop waits until it
     * becomes nonzero.
     */
    public byte state;
    public String resultMessage;
    public byte day;
    public byte enemyNameIndex;
    public byte enemyTitleIndex;
    /**
     * Terrain of the village just entered; 1 or 3 makes run() open a shop after it wakes, and
     * openShop resets it to 0.
     */
    public byte selectedTerrain;
    public boolean defeated;
    public boolean foodOut;
    /**
     * True for as long as the player's phase lasts; run() keeps waiting until it is cleared or the
     * battle is settled.
     */
    public boolean playerTurn;

    /**
     * Called first by begin(), so rosters and positions exist before the canvas and the AI are
     * built.
     */
    public abstract void initBattle();

    /**
     * Opens the siege after Resources.roller.loadSiegeMap(city.id) and the constructor: positions, the
     * canvas, the enemy AI, then the siege thread.
     */
    public final void begin() {
        initBattle();
        // The canvas comes before the AI because EnemyAi is given it.
        Resources.battleCanvas = new BattleCanvas2(this, sango);
        actor = new EnemyAi(this, Resources.battleCanvas);
        day = 1;
        // Both indices are drawn with the shared roller, one entry each from Painter.enemyNames
        // and Painter.enemyTitles.
        enemyNameIndex = (byte) (Resources.roller.nextNonNegative() % Painter.enemyNames.length);
        enemyTitleIndex = (byte) (Resources.roller.nextNonNegative() % Painter.enemyTitles.length);
        Display.getDisplay(sango).setCurrent(Resources.battleCanvas);
        // run() starts only after the canvas is current, so its first repaint lands on a shown
        // screen.
        new Thread(this).start();
    }

    /**
     * The siege thread: the player's phase, then the enemy's, one day each round, until the battle is
     * resolved. It holds this monitor throughout and lets the UI go on inside wait(); refresh() wakes it.
     */
    public final synchronized void run() {
        BattleCanvas2 canvas = Resources.battleCanvas;
        try {
            while (!changed) {
                // A commander already lost at the top of a day is handled before the player moves;
                // if that settles the battle, the loop ends.
                if (unitStates[0] == 2 || unitStates[0] == 3) {
                    commanderLost();
                    if (changed) {
                        break;
                    }
                }
                // Example: command 75 gives 6 + 7 = 13 moves. The enemy's mobility below uses the
                // same formula.
                mobility = (byte) (6 + units[0].command / 10);
                // The first general still on the map becomes active; if none is, the previous
                // active general stays.
                for (byte i = 0; i < unitCount; i++) {
                    if (unitStates[i] == 0 || unitStates[i] > 3) {
                        canvas.activeGeneral = units[i];
                        break;
                    }
                }
                playerTurn = true;
                canvas.repaint();
                while (playerTurn && !changed) {
                    // Releases the monitor so UI calls can change state; each wakeup from
                    // refresh() rechecks the shop and the commander.
                    wait();
                    if (selectedTerrain == 1 || selectedTerrain == 3) {
                        openShop(canvas);
                    }
                    // The commander fell in the player's own phase: handled at once, as at the top of a day.
                    if ((unitStates[0] == 2 || unitStates[0] == 3) && !canvas.retreatLocked) {
                        // While commanderLost's forced retreat keeps retreatLocked set, later
                        // wakeups do not run it again.
                        commanderLost();
                    }
                }
                playerTurn = false;
                if (changed) {
                    break;
                }
                // The enemy leader fell: the enemy withdraws when the message is dismissed.
                if (enemyStates[0] == 2 || enemyStates[0] == 3) {
                    canvas.messageCode = 5;
                    canvas.repaint();
                    // After the dismissal, continue skips the enemy phase and the day's rations;
                    // the loop goes on only while changed stays false.
                    wait();
                    continue;
                }
                enemyMobility = (byte) (6 + enemies[0].command / 10);
                actOnTurn();
                if (changed) {
                    break;
                }
                // A full round is over: the day advances and both sides eat.
                day++;
                // Player food is clamped at 0 and foodOut is raised, but the battle goes on.
                food -= ration(units, unitStates, unitCount);
                if (food <= 0) {
                    food = 0;
                    foodOut = true;
                }
                enemyFood -= ration(enemies, enemyStates, enemyCount);
                // An enemy without food shows message 6 and waits for it to be dismissed before
                // the next round.
                if (enemyFood <= 0) {
                    enemyFood = 0;
                    canvas.messageCode = 6;
                    canvas.repaint();
                    wait();
                }
            }
        } catch (InterruptedException e) {
        }
        // Reached when changed ends the loop or the thread is interrupted; finishBattle runs in
        // both cases.
        defeated = true;
        canvas.repaint();
        finishBattle();
    }

    /**
     * A day's food for one side: one per hundred soldiers on the map, plus one.
     */
    public final short ration(General side[], byte states[], byte count) {
        int sum = 0;
        for (byte i = 0; i < count; i++) {
            // Only generals still on the map eat.
            if (states[i] == 0 || states[i] > 3) {
                sum += side[i].troops;
            }
        }
        // Example: 250 and 120 soldiers give 370 / 100 + 1 = 4, and a side with nobody on the map
        // still eats 1.
        return (short) (sum / 100 + 1);
    }

    /**
     * A village on terrain 1 sells weapons, on terrain 3 trades gold and food. Runs on the siege thread
     * until the shop reports its result code (10..14), then shows it on the map.
     */
    public final void openShop(BattleCanvas2 canvas) throws InterruptedException {
        Displayable shop;
        // The weapon shop is bound to the active general and the besieged city. The trade shop
        // needs neither.
        if (selectedTerrain == 1) {
            ShopScreen s = new ShopScreen(this);
            s.bind(canvas.activeGeneral, city);
            shop = s;
        } else {
            shop = new ShopScreen2(this);
        }
        // Cleared before the shop opens so that later wakeups of run() do not open it again.
        selectedTerrain = 0;
        state = 0;
        Display.getDisplay(sango).setCurrent(shop);
        // Loops on wait() so that wakeups which leave state at 0 keep the shop open.
        while (state == 0) {
            wait();
        }
        // The result code becomes the map message, and state goes back to 0 for the next shop.
        canvas.messageCode = state;
        state = 0;
        Display.getDisplay(sango).setCurrent(canvas);
    }

    /**
     * The player's commander is killed or captured: a ruler's army needs a successor, and the rest of
     * his generals must retreat (their stores go to the retreat city, as endPhase(true) sends them).
     */
    public final void commanderLost() {
        BattleCanvas2 canvas = Resources.battleCanvas;
        // Loyalty 100 marks a ruler, so his army is recorded for MainGame.afterSiege, which acts
        // on defeatState 1.
        if (units[0].loyalty == 100) {
            game.defeatedArmy = Resources.armies[armyIndex(units[0].id)];
            game.defeatState = 1;
        }
        // Fills cityIds with retreat destinations before any retreat is forced.
        updateCity(city);
        // Only the first general still on the map from index 1 up is made active and forced to
        // retreat. The method returns after that one.
        for (byte i = 1; i < unitCount; i++) {
            if (unitStates[i] == 0 || unitStates[i] > 3) {
                canvas.activeGeneral = units[i];
                canvas.forceRetreat();
                canvas.retreatLocked = true;
                canvas.repaint();
                return;
            }
        }
        // No other general is left on the map, so the player's side loses the phase. If that does
        // not settle the battle, the current active general is forced to retreat.
        endPhase(true);
        if (!changed) {
            canvas.forceRetreat();
            canvas.retreatLocked = true;
        }
    }

    public abstract void addUnit(General g, byte cityId, boolean playerSide);

    public abstract void endPhase(boolean playerSideLost);

    public abstract void finishBattle();

    public abstract void actOnTurn();

    /**
     * Reads the side bits of a cell: 1 for a player unit, 2 for an enemy, 0 for none; 0x40 is
     * tested first.
     */
    public final byte occupantAt(byte cell) {
        if ((cell & 0x40) != 0) {
            return 1;
        }
        if ((cell & 0x80) != 0) {
            return 2;
        }
        return 0;
    }

    /**
     * Retreat cities: neighbours of c held by the player's lord with room for a general, or unowned;
     * cityIds[cityCount] = 0 is 下野.
     */
    public final void updateCity(City c) {
        CityGroup group = Resources.findGroup(c.id);
        // Whose cities can take the retreating generals depends on which side defends.
        short lord = playerDefends ? ownerId : sideId;
        // Grows the array so that the trailing 0 always fits, e.g. 9 neighbours need 10 slots.
        if (cityIds.length < group.count + 1) {
            cityIds = new byte[group.count + 1];
        }
        byte n = 0;
        for (byte i = 0; i < group.count; i++) {
            City dest = Resources.cities[group.cityIds[i]];
            // && binds tighter than ||: a city of the lord needs fewer than 10 generals, while an
            // unowned city always qualifies.
            if (dest.ownerId == lord && dest.garrisonCount < 10 || dest.ownerId == 0) {
                cityIds[n++] = dest.id;
            }
        }
        cityCount = n;
        cityIds[n] = 0;
    }

    /**
     * A general who left the map (retreated, or moved by the end of the battle) is gone: state 3 and
     * his cell cleared.
     */
    public final void notifyUnitAdded(General g, boolean playerSide) {
        // Player generals are searched first; a general in neither array changes nothing.
        for (byte i = 0; i < unitCount; i++) {
            if (units[i] == g) {
                unitStates[i] = 3;
                // & 0x3f keeps the terrain bits and clears both side bits, 0x40 and 0x80.
                Terrain.cells[generalPositions[i].y][generalPositions[i].x] &= 0x3f;
                return;
            }
        }
        for (byte i = 0; i < enemyCount; i++) {
            if (enemies[i] == g) {
                enemyStates[i] = 3;
                Terrain.cells[enemyPositions[i].y][enemyPositions[i].x] &= 0x3f;
                return;
            }
        }
    }

    /**
     * The side that holds the city garrisons it with roster[0..count-1]. The old governor stays when
     * he is in the roster, unless the attackers took the city: their commander roster[0] governs it.
     */
    public final void assignUnits(byte states[], General roster[], byte count) {
        // The roster array itself becomes city.officers, so later writes to that array show in the
        // city.
        city.officers = roster;
        city.garrisonCount = count;
        city.troopTotal = 0;
        boolean governorFound = false;
        for (byte i = 0; i < count; i++) {
            city.troopTotal += roster[i].troops;
            if (roster[i].id == city.governorId) {
                governorFound = true;
            }
        }
        // When the roster is the attackers' own array, the attackers took the city, so their
        // commander governs even if the old governor is among them. A count of 0 leaves the
        // governor as he was.
        if (count > 0 && (!governorFound || roster == (playerDefends ? enemies : units))) {
            city.governorId = roster[0].id;
            city.governorName = roster[0].name;
        }
        Resources.roller.promoteLeader(city);
    }

    /**
     * Wakes the siege thread blocked in run() or openShop(). notifyAll needs the monitor, so this
     * method is synchronized.
     */
    public final synchronized void refresh() {
        notifyAll();
    }

    public final int armyIndex(short leaderId) {
        return Resources.roller.findGroupIndex(leaderId);
    }

    /**
     * Cost grows by one every three tactic ids: t 0..2 costs 2 and t 3..5 costs 3.
     */
    public final int tacticCost(byte t) {
        return 2 + t / 3;
    }

    /**
     * 0 when the target sees through it (the attacker's intelligence plus 0..29 does not beat his).
     */
    public final int tacticDamage(General att, General tgt, byte t, short targetFood) {
        if (att.intelligence + Resources.roller.nextNonNegative() % 30 <= tgt.intelligence) {
            return 0;
        }
        // Example: intelligence 80 with tactic 9 deals 80 * (2 + 2) = 160.
        return att.intelligence * (2 + t / 4);
    }

    public final void applyTactic(int dmg, byte t) {
        resultMessage = new StringBuffer().append(Painter.strategies[t]).append("成功!").toString();
    }

    /**
     * The target loses dmg soldiers; with none left he is captured and leaves the map.
     */
    public final void damageUnit(General tgt, byte states[], byte idx, byte attIdx, int dmg, boolean byPlayer) {
        // Troops never go below 0, and state 2 is set only when they reach exactly 0.
        tgt.troops = (short) Math.max(0, tgt.troops - dmg);
        if (tgt.troops == 0) {
            states[idx] = 2;
            // idx indexes the target's side: enemyPositions when the player attacks,
            // generalPositions otherwise.
            Position p = byPlayer ? enemyPositions[idx] : generalPositions[idx];
            Terrain.cells[p.y][p.x] &= 0x3f;
        }
    }

    /**
     * Terrain 0..5 cost 1, rough ground 7..12 costs 2, water 6 and the unused ids cannot be entered.
     */
    public final int moveCost(byte cell, byte armyType) {
        // Only the low four bits hold the terrain, so side bits never change the cost. 127 marks a
        // cell that cannot be entered.
        int terrain = cell & 0x0f;
        if (terrain <= 5) {
            return 1;
        }
        if (terrain >= 7 && terrain <= 12) {
            return 2;
        }
        return 127;
    }

    /**
     * The terrain id, with 0x10 when an enemy unit stands on an orthogonal neighbour.
     */
    public final int cellFlags(byte x, byte y) {
        int flags = Terrain.cells[y][x] & 0x0f;
        // In each clause the edge test comes first, so neighbour lookups never leave the grid.
        if (x > 0 && (Terrain.cells[y][x - 1] & 0x80) != 0
                || x < Terrain.width - 1 && (Terrain.cells[y][x + 1] & 0x80) != 0
                || y > 0 && (Terrain.cells[y - 1][x] & 0x80) != 0
                || y < Terrain.height - 1 && (Terrain.cells[y + 1][x] & 0x80) != 0) {
            flags |= 0x10;
        }
        return flags;
    }

    /**
     * Number of tactics a general knows: one per 6 points of intelligence, 1..16.
     */
    public final byte availableStrategies(General g) {
        // Example: intelligence 45 gives 7, anything under 12 gives 1, and 96 or more is capped at
        // 16.
        return (byte) Math.min(16, Math.max(1, g.intelligence / 6));
    }

    /**
     * Any tactic but 埋伏 (11) reaches a general on the map within 3 cells.
     */
    public final boolean canUseTactic(byte att, byte tgt, byte t, boolean playerSide) {
        if (t == 11) {
            return false;
        }
        byte a = playerSide ? unitStates[att] : enemyStates[att];
        byte b = playerSide ? enemyStates[tgt] : unitStates[tgt];
        // A general in state 1..3 on either side is off the map, so he can neither use a tactic
        // nor be its target.
        if (a != 0 && a <= 3 || b != 0 && b <= 3) {
            return false;
        }
        Position from = playerSide ? generalPositions[att] : enemyPositions[att];
        Position to = playerSide ? enemyPositions[tgt] : generalPositions[tgt];
        // Manhattan distance: 2 across and 1 down is 3, which is in range, while 2 and 2 is 4,
        // which is out.
        return Math.abs(from.x - to.x) + Math.abs(from.y - to.y) <= 3;
    }
}
