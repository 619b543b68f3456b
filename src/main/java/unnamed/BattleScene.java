/*
 * Runs one field battle between two generals on a 16 by 7 grid as its own thread. The constructor
 * lays the terrain and shows BattleCanvas, setupBattle deploys both sides, and then run plays
 * rounds in which actSide calls act for every living unit. act moves units through approach and
 * move and attacks through strike and hit, and wound turns hits into losses. end stores the first
 * result in messageIndex. The engine and the canvas take turns through busy, pause and
 * nextUnitTurn on this object's monitor, and skipAnimation and report hand the outcome back to the
 * siege map.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import sango.Sango;

/**
 * 野战 - the field battle of two generals (BattleCanvas) and its duel hook (BattleCanvas3).
 * Left = the player's general and squads, right = the enemy's, whoever started. run() is the engine:
 * round by round every living unit acts, waiting for the canvas to show each move or arrow.
 */
public final class BattleScene extends Thread {
    /** 排阵: per formation, the column (from the own edge) of the general, cavalry, infantry, archers. */
    public static final byte FORMATIONS[][] = {{0, 3, 2, 1}, {0, 2, 3, 1}, {0, 1, 2, 3}, {3, 2, 1, 0}};
    /**
     * Tactic costs by tactic index, read by tacticCost and deducted from Unit.attackBonus in
     * canUseTactic.
     */
    public static final byte COSTS[] = {3, 5, 7, 8, 10, 12};
    /**
     * Order in which rows are tried when placing a unit: the centre row 3 first, then one further
     * out on each side in turn, so squads sharing a column stack around the middle.
     */
    public static final byte ROWS[] = {3, 2, 4, 1, 5, 0, 6};
    /**
     * Step for direction d = 0..3: right, left, down, up. strike scans in this order, so a foe to
     * the right is hit before one to the left.
     */
    public static final byte DX[] = {1, -1, 0, 0};
    public static final byte DY[] = {0, 0, 1, -1};

    public BattleCanvas2 map;
    public Sango midlet;
    /**
     * The engine goes on only while this is 1 (see waitReady).
     */
    public byte phase;
    /**
     * Battle result, 0 while fighting. Odd codes (1 enemy general killed, 5 enemy fled) are losses
     * for the enemy, and even codes (2, 6) are losses for the player. Only the first nonzero value
     * passed to end sticks.
     */
    public byte messageIndex;
    /**
     * Hp the fleeing general lost in retreat.
     */
    public byte strengthLoss;
    /**
     * Result of the duel or of a retreat. Once it is nonzero, retreat does nothing.
     */
    public byte duelResult;
    public byte selectedUnit;
    public byte attackerCount;
    public byte defenderCount;
    public byte gridWidth = 16;
    public byte gridHeight = 7;
    /**
     * The high nibble is the active tactic id (index + 1) and the low nibble the rounds left; for
     * example 0x33 is tactic id 3 with 3 rounds.
     */
    public byte leftFormation;
    public byte rightFormation;
    /**
     * Order per unit rank (0 general, 1 cavalry, 2 infantry, 3 archers): 0 closes on the nearest
     * foe, 1 holds and only strikes, 2 withdraws to its own edge, 3 goes for the enemy general,
     * and 4 acts as 1.
     */
    public byte tacticLevels[] = {1, 0, 0, 0};
    public Unit attackers[];
    public Unit defenders[];
    /**
     * Per-rank totals rebuilt by updateStats.
     */
    public short attackerDamage[] = new short[4];
    public short defenderDamage[] = new short[4];
    /**
     * Cell flags: 0x40 marks a left unit and 0x80 a right unit; 0x10, 0x20 and 0x02 are walls. Any
     * bit of 0xf2 blocks placement and movement.
     */
    public byte terrainMap[][] = new byte[gridHeight][gridWidth];
    public General player;
    public General enemy;
    public boolean playerAttacks;
    public BattleCanvas canvas;
    // soldiers of each squad, by unit index ([0] = the general, who fights with his hp)
    public short leftMen[] = new short[10];
    public short rightMen[] = new short[10];
    /**
     * Rounds played; at 30 the battle is decided by strength.
     */
    public byte round;
    public boolean dueling;
    /**
     * Set before waiting on the canvas, and cleared by nextUnitTurn or by await after its timeout.
     */
    public boolean busy;
    /**
     * Guards skipAnimation, which repeats on every paint.
     */
    public boolean reported;

    public BattleScene(BattleCanvas2 map, Sango midlet, General player, General enemy, boolean playerAttacks, byte terrain) {
        this.map = map;
        this.midlet = midlet;
        this.player = player;
        this.enemy = enemy;
        this.playerAttacks = playerAttacks;
        Unit.setCombatants(player, enemy);
        if (terrain == 2) {
            // 城墙: walls along the top and bottom rows, a tower every fifth column
            for (byte x = 0; x < gridWidth; x++) {
                // All three wall values lie inside the 0xf2 mask, so deploy and move treat them as
                // blocked. strike stops only at its own side's units, so arrows cross walls.
                terrainMap[0][x] = (byte) (x % 5 == 0 ? 0x10 : 0x20);
                terrainMap[gridHeight - 1][x] = (byte) (x % 5 == 0 ? 0x10 : 0x02);
            }
        }
        canvas = new BattleCanvas(this, player, enemy, terrain);
        Display.getDisplay(midlet).setCurrent(canvas);
    }

    /**
     * The player's squads stand by the chosen formation, the enemy's by a random one.
     */
    public final void setupBattle(byte formation) {
        attackers = new Unit[10];
        defenders = new Unit[10];
        attackerCount = deploy(attackers, leftMen, player, formation, true);
        defenderCount = deploy(defenders, rightMen, enemy, (byte) (Resources.roller.nextNonNegative() % 4), false);
        updateStats();
    }

    /**
     * One squad per 100 troops (at most 9) after the general; types cavalry, infantry, archers in turn.
     */
    public final byte deploy(Unit side[], short men[], General g, byte formation, boolean left) {
        // Example: 250 troops give n = 3 squads (cavalry, infantry, archers) of 83 men, with the
        // first taking the remainder to reach 84. 0 troops give n = 0, so only the general stands.
        int n = (g.troops + 99) / 100;
        if (n > 9) {
            n = 9;
        }
        for (byte k = 0; k <= n; k++) {
            Unit u = new Unit();
            // Strategy and rank 0 mean the general. Squads cycle 1 cavalry, 2 infantry, 3 archers,
            // so with 9 squads each type appears three times in one column.
            u.strategy = (byte) (k == 0 ? 0 : 1 + (k - 1) % 3);
            u.rank = u.strategy;
            // Cavalry take two steps per action, all others one.
            u.moveRange = (byte) (u.strategy == 1 ? 2 : 1);
            u.direction = (byte) (left ? 3 : 2);
            u.computeDamage(left);
            u.position = new Position();
            // The right side mirrors the formation column from the far edge; for example column 3
            // becomes 16 - 1 - 3 = 12.
            u.position.x = (byte) (left ? FORMATIONS[formation][u.strategy] : gridWidth - 1 - FORMATIONS[formation][u.strategy]);
            byte r = 0;
            // Each formation row gives the four types distinct columns, so a column holds at most
            // three squads. A free row is therefore always reached, even with walls in rows 0 and
            // 6.
            while ((terrainMap[ROWS[r]][u.position.x] & 0xf2) != 0) {
                r++;
            }
            u.position.y = ROWS[r];
            // Marks the cell with the side's bit, so later placement, moves and strikes see the
            // unit.
            terrainMap[u.position.y][u.position.x] |= left ? 0x40 : 0x80;
            men[k] = (short) (k == 0 ? 0 : g.troops / n + (k == 1 ? g.troops % n : 0));
            side[k] = u;
        }
        // The count includes the general in slot 0.
        return (byte) (n + 1);
    }

    /**
     * The engine: rounds until a result; the side that started the battle acts first.
     */
    public final void run() {
        while (messageIndex == 0) {
            // The side that started the battle moves first in every round.
            actSide(playerAttacks);
            actSide(!playerAttacks);
            // a tactic lasts while the low nibble counts down
            if ((leftFormation & 0x0f) > 1) {
                // The whole byte is decremented, but since the low nibble is above 1 only it
                // drops. A tactic stored with 3 lasts the rest of its round and two more rounds,
                // then the byte becomes 0. Only the left side's tactic counts down here.
                leftFormation--;
            } else {
                leftFormation = 0;
            }
            if (++round >= 30 && messageIndex == 0) {
                // 30 rounds over: the weaker side flees
                retreat(total(leftMen) + player.hp >= total(rightMen) + enemy.hp);
                // Passes the code that retreat stored. If a duel had already set duelResult,
                // retreat leaves it and that result is used.
                end(duelResult);
            }
        }
        canvas.repaint();
    }

    public final void actSide(boolean left) {
        Unit us[] = left ? attackers : defenders;
        byte count = left ? attackerCount : defenderCount;
        for (byte i = 0; i < count; i++) {
            // Checked before every unit, so a result stops the round at once and the remaining
            // units do not act.
            if (!waitReady()) {
                return;
            }
            if (us[i].active) {
                act(left, i);
            }
        }
    }

    /**
     * Waits while the player gives orders, reads a tactic message, an arrow flies or the duel runs;
     * false once the battle has a result.
     */
    public final boolean waitReady() {
        // pause waits on this object's monitor, so nextUnitTurn can end each 100 ms wait early.
        while (messageIndex == 0 && (phase != 1 || dueling || canvas.animating || canvas.fireEffectActive
                || canvas.tacticMenuOpen || canvas.tacticDone)) {
            pause(100);
            // While the duel screen is up, the battle canvas is not repainted.
            if (!dueling) {
                canvas.repaint();
            }
        }
        return messageIndex == 0;
    }

    /**
     * Player units follow their row's command (计策 = 待机); enemy squads advance, the enemy general
     * holds while he has squads and flees without; 咒缚 holds the whole enemy side.
     */
    public final void act(boolean left, byte i) {
        Unit u = (left ? attackers : defenders)[i];
        byte order = 0;
        if (left) {
            order = tacticLevels[u.rank] == 4 ? 1 : tacticLevels[u.rank];
        } else if (leftFormation >> 4 == 1) {
            return;
        } else if (i == 0) {
            // Enemy squads keep order 0 and advance. The enemy general holds (1) while any squad
            // lives and withdraws (2) once none is left.
            order = (byte) (hasSquads(false) ? 1 : 2);
        }
        if (order == 2) {
            // Up to moveRange steps toward the own edge, stopping at the first blocked cell.
            for (byte s = 0; s < u.moveRange && move(u, left ? -1 : 1, 0); s++) {
            }
            // Only a general reaching his own edge column (0 on the left, 15 on the right) ends
            // the battle. retreat(!left) makes the player's general flee with code 6 and the
            // enemy's with code 5.
            if (i == 0 && u.position.x == (left ? 0 : gridWidth - 1)) {
                retreat(!left);
                end(duelResult);
            }
            return;
        }
        Unit target = order == 3 ? (left ? defenders : attackers)[0] : nearest(left, u);
        // Example: a cavalry unit with moveRange 2 tries strike, step, strike, step, strike, then
        // stops. A hit ends the action at once, so a unit hits one target per action.
        for (byte s = 0; !strike(left, i); s++) {
            // Order 1 never moves, and an approach that finds no step also ends the action.
            if (order == 1 || s >= u.moveRange || !approach(u, target, order == 3)) {
                return;
            }
        }
    }

    /**
     * Archers shoot the first foe in line within 4 cells, the others hit an orthogonal neighbour.
     */
    public final boolean strike(boolean left, byte i) {
        Unit u = (left ? attackers : defenders)[i];
        int reach = u.strategy == 3 ? 4 : 1;
        for (byte d = 0; d < 4; d++) {
            for (int r = 1; r <= reach; r++) {
                int x = u.position.x + DX[d] * r;
                int y = u.position.y + DY[d] * r;
                // A ray stops at the grid edge or at a cell with its own side's bit. Enemy units
                // do not block it, so the first foe within reach is the one found.
                if (x < 0 || y < 0 || x >= gridWidth || y >= gridHeight
                        || (terrainMap[y][x] & (left ? 0x40 : 0x80)) != 0) {
                    break;
                }
                int j = unitAt(!left, x, y);
                if (j >= 0) {
                    // Only the first foe found is hit.
                    hit(left, i, j);
                    return true;
                }
            }
        }
        return false;
    }

    public final void hit(boolean left, byte i, int j) {
        Unit u = (left ? attackers : defenders)[i];
        Unit t = (left ? defenders : attackers)[j];
        // The tactic of the attacker's side, from rightFormation when the right side attacks.
        int tactic = (left ? leftFormation : rightFormation) >> 4;
        // 连弩: archers shoot twice
        for (int shots = u.strategy == 3 && tactic == 3 ? 2 : 1; shots > 0 && t.active && waitReady(); shots--) {
            if (u.strategy == 3) {
                busy = true;
                canvas.startAnimation(u.position, t.position, left);
                await();
            } else {
                show(u);
            }
            // Example: power 80 with 200 men gives 80 * 200 / 400 + 1 = 41, plus 0..2; a general
            // counts as 100 men. 呐喊 turns 42 into 63, and 火矢 doubles an archer's 42 to 84.
            int dmg = u.power * (i == 0 ? 100 : (left ? leftMen : rightMen)[i]) / 400 + 1
                    + Resources.roller.nextNonNegative() % 3;
            if (tactic == 4) {
                dmg = dmg * 3 / 2; // 呐喊
            }
            if (tactic == 5 && u.strategy == 3) {
                dmg *= 2; // 火矢
            }
            wound(!left, j, dmg);
        }
    }

    /**
     * dmg soldiers off squad j of a side; the general loses a fifth of it (at least 1) in hp.
     */
    public final void wound(boolean left, int j, int dmg) {
        if (j == 0) {
            General g = left ? player : enemy;
            // Example: 41 damage costs the general 41 / 5 = 8 hp, and any damage below 5 still
            // costs 1.
            int hp = g.hp - (dmg / 5 > 0 ? dmg / 5 : 1);
            g.hp = (byte) (hp > 0 ? hp : 0);
            if (hp <= 0) {
                // The player's general dying gives code 2, the enemy's code 1.
                end((byte) (left ? 2 : 1));
            }
            return;
        }
        Unit t = (left ? attackers : defenders)[j];
        short men[] = left ? leftMen : rightMen;
        men[j] = (short) (men[j] > dmg ? men[j] - dmg : 0);
        if (men[j] == 0) {
            t.active = false;
            // 0x3f clears both side bits, so the cell becomes passable and no longer stops
            // strikes.
            terrainMap[t.position.y][t.position.x] &= 0x3f;
        }
    }

    /**
     * One step towards t, along the row first (or the column first when surrounding).
     */
    public final boolean approach(Unit u, Unit t, boolean columnFirst) {
        // dx and dy are the signs -1, 0 or 1 toward the target.
        int dx = t.position.x > u.position.x ? 1 : t.position.x < u.position.x ? -1 : 0;
        int dy = t.position.y > u.position.y ? 1 : t.position.y < u.position.y ? -1 : 0;
        if (columnFirst && dy != 0 && move(u, 0, dy)) {
            return true;
        }
        // Example: from (5,3) toward (9,3) with (6,3) occupied, dx = 1 fails and dy = 0, so (5,4)
        // and then (5,2) are tried.
        if (dx != 0 && move(u, dx, 0)) {
            return true;
        }
        // blocked in the target's row: step aside
        return dy != 0 ? move(u, 0, dy) : move(u, 0, 1) || move(u, 0, -1);
    }

    public final boolean move(Unit u, int dx, int dy) {
        int x = u.position.x + dx;
        int y = u.position.y + dy;
        if (x < 0 || y < 0 || x >= gridWidth || y >= gridHeight || (terrainMap[y][x] & 0xf2) != 0) {
            return false;
        }
        // Each call here has exactly one nonzero step, and its sign picks the Unit step method,
        // which is given the map.
        if (dx > 0) {
            u.moveRight(terrainMap);
        } else if (dx < 0) {
            u.moveLeft(terrainMap);
        } else if (dy > 0) {
            u.moveDown(terrainMap);
        } else {
            u.moveUp(terrainMap);
        }
        show(u);
        return true;
    }

    /**
     * Marks u as moved and waits for the canvas to draw it; a unit outside the 11 shown columns is
     * never drawn, so nothing is awaited for it.
     */
    public final void show(Unit u) {
        // commandCursor is the leftmost drawn column, so only columns cursor..cursor+10 are shown.
        int x = u.position.x - canvas.commandCursor;
        if (x >= 0 && x < 11) {
            busy = true;
            u.moved = true;
            await();
        }
        try {
            // Every move or melee blow pauses 150 ms whether it is drawn or not, which keeps the
            // pace steady.
            sleep(150);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Waits at most 1 s for nextUnitTurn, repainting every 100 ms.
     */
    public final void await() {
        canvas.repaint();
        // At most ten 100 ms waits. nextUnitTurn clears busy and wakes pause early.
        for (byte t = 0; busy && t < 10; t++) {
            pause(100);
            canvas.repaint();
        }
        // busy is also cleared after the timeout, so a canvas that never answers delays each step
        // by at most 1 s instead of stopping the engine.
        busy = false;
    }

    public final synchronized void pause(int ms) {
        try {
            // wait needs this monitor, hence synchronized; an interrupt just ends the wait.
            wait(ms);
        } catch (InterruptedException e) {
        }
    }

    public final int unitAt(boolean left, int x, int y) {
        Unit us[] = left ? attackers : defenders;
        // Index of the active unit of that side on the cell, or -1 if there is none.
        for (byte j = (byte) ((left ? attackerCount : defenderCount) - 1); j >= 0; j--) {
            if (us[j].active && us[j].position.x == x && us[j].position.y == y) {
                return j;
            }
        }
        return -1;
    }

    public final Unit nearest(boolean left, Unit u) {
        Unit them[] = left ? defenders : attackers;
        // Starts from the general at distance 99, so he is returned when no active unit is nearer.
        // The scan runs from the last index down with a strict <, so the higher index wins a tie.
        Unit best = them[0];
        int bestDist = 99;
        for (byte j = (byte) ((left ? defenderCount : attackerCount) - 1); j >= 0; j--) {
            int d = Math.abs(them[j].position.x - u.position.x) + Math.abs(them[j].position.y - u.position.y);
            if (them[j].active && d < bestDist) {
                best = them[j];
                bestDist = d;
            }
        }
        return best;
    }

    public final boolean hasSquads(boolean left) {
        Unit us[] = left ? attackers : defenders;
        // j > 0 leaves out the general.
        for (byte j = (byte) ((left ? attackerCount : defenderCount) - 1); j > 0; j--) {
            if (us[j].active) {
                return true;
            }
        }
        return false;
    }

    public final int total(short men[]) {
        int sum = 0;
        // Slots past the deployed count stay 0, so summing all nine is exact. Slot 0, the general,
        // is left out.
        for (byte k = 1; k < 10; k++) {
            sum += men[k];
        }
        return sum;
    }

    public final void end(byte code) {
        if (messageIndex == 0) {
            messageIndex = code;
        }
    }

    public final synchronized void nextUnitTurn() {
        busy = false;
        notifyAll();
    }

    public final byte tacticCost(byte i) {
        return COSTS[i];
    }

    /**
     * Pays the tactic (also when it fails); success by the two generals' intelligence.
     */
    public final boolean canUseTactic(byte i) {
        // The cost is paid before the roll, so a failed tactic still costs.
        Unit.attackBonus -= tacticCost(i);
        // Example: intelligence 80 against 60 gives 70, so the tactic succeeds when the 0..99 roll
        // is below 70; the chance is kept within 10..95.
        int chance = 50 + player.intelligence - enemy.intelligence;
        if (chance < 10) {
            chance = 10;
        } else if (chance > 95) {
            chance = 95;
        }
        if (Resources.roller.nextNonNegative() % 100 >= chance) {
            return false;
        }
        // Indices 1 and 5 leave leftFormation untouched. Any other index is stored as (i + 1) << 4
        // | 3; for example index 2 gives 0x33.
        if (i != 1 && i != 5) {
            leftFormation = (byte) ((i + 1) << 4 | 3);
        }
        return true;
    }

    /**
     * 挑战 acknowledged: the engine pauses and the duel shows.
     */
    public final void confirmTactic() {
        // dueling holds waitReady until continueTurn clears it.
        dueling = true;
        Display.getDisplay(midlet).setCurrent(new BattleCanvas3(midlet, canvas, this, player, enemy));
    }

    /**
     * 爆炎: enemy squads within one cell of the fire lose half their soldiers.
     */
    public final void finishTactic() {
        // The fire is centred two columns right of canvas.fireX, on the row of the player's
        // general; squads in the 3 by 3 block around it are hit.
        int x = canvas.fireX + 2;
        int y = attackers[0].position.y;
        for (byte j = 1; j < defenderCount; j++) {
            Unit t = defenders[j];
            if (t.active && Math.abs(t.position.x - x) <= 1 && Math.abs(t.position.y - y) <= 1) {
                // A squad loses the larger half: 7 men lose 4 and keep 3, and a squad of 1 is
                // wiped out.
                wound(false, j, rightMen[j] - rightMen[j] / 2);
            }
        }
    }

    /**
     * [0] = the general's hp, [k] = soldiers of the squads of rank k.
     */
    public final void updateStats() {
        attackerDamage[0] = player.hp;
        defenderDamage[0] = enemy.hp;
        for (byte k = 1; k < 4; k++) {
            attackerDamage[k] = 0;
            defenderDamage[k] = 0;
        }
        for (byte i = 1; i < attackerCount; i++) {
            // Squads add into their rank's slot; for example three cavalry squads sum into [1].
            attackerDamage[attackers[i].rank] += leftMen[i];
        }
        for (byte i = 1; i < defenderCount; i++) {
            defenderDamage[defenders[i].rank] += rightMen[i];
        }
    }

    public final boolean rollDamage(boolean leftSide) {
        // True when a result exists and it is a win for the given side: odd codes are wins for the
        // left side, even codes for the right.
        return messageIndex > 0 && (messageIndex % 2 == 1) == leftSide;
    }

    /**
     * The result acknowledged (repeats on every paint until the map shows): report to the siege once.
     */
    public final void skipAnimation() {
        if (reported) {
            return;
        }
        reported = true;
        report();
        Display.getDisplay(midlet).setCurrent(map);
        // After the player's attack the siege map resumes with the message. After the player's
        // defence the message becomes the result text, shown through messageCode 4.
        if (playerAttacks) {
            map.resetFlags();
            map.message = canvas.message;
            map.battleData.refresh();
        } else {
            map.battleData.resultMessage = canvas.message;
            map.messageCode = 4;
        }
        map.repaint();
    }

    /**
     * Soldiers lost go off both generals' troops (and to the other's experience); a killed or
     * captured general leaves the siege map.
     */
    public final void report() {
        GameState s = map.battleData;
        byte p = 0;
        byte e = 0;
        // Precondition: both generals are in the siege state's arrays, matched by identity.
        while (s.units[p] != player) {
            p++;
        }
        while (s.enemies[e] != enemy) {
            e++;
        }
        // troops still hold the counts from before the battle, so the difference is the soldiers
        // lost; for example 300 troops with 120 left lose 180.
        int lostLeft = player.troops - total(leftMen);
        int lostRight = enemy.troops - total(rightMen);
        // Capped so the sum fits a short.
        player.experience = (short) Math.min(30000, player.experience + lostRight);
        enemy.experience = (short) Math.min(30000, enemy.experience + lostLeft);
        Resources.roller.updateRank(player);
        Resources.roller.updateRank(enemy);
        s.damageUnit(player, s.unitStates, p, e, lostLeft, false);
        s.damageUnit(enemy, s.enemyStates, e, p, lostRight, true);
        // Codes 1 to 4 take the losing general off the siege map, with state 3 for codes 1 and 2
        // and state 2 for codes 3 and 4. Codes 5 and 6 (fled) leave him in place.
        if (messageIndex < 5) {
            boolean enemyLost = messageIndex % 2 == 1;
            Position at = enemyLost ? s.enemyPositions[e] : s.generalPositions[p];
            (enemyLost ? s.enemyStates : s.unitStates)[enemyLost ? e : p] = (byte) (messageIndex < 3 ? 3 : 2);
            // Clears the side bits on his siege cell, so it reads as empty.
            Terrain.cells[at.y][at.x] &= 0x3f;
        }
    }

    /**
     * The duel's end (may repeat): its result becomes the battle's, the engine wakes.
     */
    public final void continueTurn() {
        if (messageIndex == 0) {
            // An earlier result is kept.
            messageIndex = duelResult;
        }
        dueling = false;
        // Wakes the engine from pause.
        nextUnitTurn();
        canvas.repaint();
    }

    /**
     * A general flees: 1..10 hp lost (he keeps at least 1), result 5 (enemy) or 6 (player).
     */
    public final void retreat(boolean enemySide) {
        if (duelResult != 0) {
            return;
        }
        General g = enemySide ? enemy : player;
        strengthLoss = (byte) (1 + Resources.roller.nextNonNegative() % 10);
        // Example: 5 hp and a roll of 8 give a loss of 4, leaving 1 hp.
        if (strengthLoss >= g.hp) {
            strengthLoss = (byte) (g.hp - 1);
        }
        g.hp -= strengthLoss;
        duelResult = (byte) (enemySide ? 5 : 6);
    }
}
