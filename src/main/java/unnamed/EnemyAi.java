/*
 * Plays the enemy side of one siege turn. act sets the stance by who defends, and playTurn then
 * plans and executes each enemy general in turn through the inherited chooseAction and
 * executeAction, stopping once the state reports a change. planAction walks a general cell by cell
 * over Terrain.cells, moving the 0x80 occupant bit, spending enemyMobility and repainting after
 * each step. It then attacks an adjacent general.
 */
package unnamed;

/**
 * 敌军 AI - plays the enemy side of a siege. Runs on the siege thread, which holds the GameState monitor
 * that BattleAi's wait() calls need.
 */
public final class EnemyAi extends BattleAi {
    /**
     * 0: the enemy holds the city and reacts only to generals within 5 cells; 1: the enemy attacks and
     * advances on the nearest general.
     */
    public byte stance;

    public EnemyAi(GameState battle, BattleCanvas2 ui) {
        super(battle, ui);
    }

    /**
     * The city the next enemy general retreats to: a random neighbour held by the enemy lord with room,
     * or unowned; -1 when there is none.
     */
    public final byte nextRetreatCity() {
        // The enemy's lord is the besieging side when the player defends, and the city's owner
        // otherwise.
        short ai = battle.playerDefends ? battle.sideId : battle.ownerId;
        CityGroup r = Resources.findGroup(battle.city.id);
        byte candidates[] = new byte[r.count];
        byte count = 0;
        for (int i = 0; i < r.count; i++) {
            City dest = Resources.cities[r.cityIds[i]];
            // A neighbour qualifies if it belongs to that lord and has fewer than 10 officers, or
            // if it has no owner.
            if (dest.ownerId == ai && dest.garrisonCount < 10 || dest.ownerId == 0) {
                candidates[count++] = dest.id;
            }
        }
        if (count == 0) {
            return -1;
        }
        return candidates[Resources.roller.nextNonNegative() % count];
    }

    public final void act(GameState state, BattleCanvas2 canvas) {
        // An enemy attacking the player's city advances (stance 1); an enemy holding the city
        // waits (stance 0).
        if (state.playerDefends) {
            attachState(state, canvas);
        } else {
            initState(state, canvas);
        }
    }

    public final void initState(GameState state, BattleCanvas2 canvas) {
        stance = 0;
        playTurn(state);
    }

    public final void attachState(GameState state, BattleCanvas2 canvas) {
        stance = 1;
        playTurn(state);
    }

    public final void playTurn(GameState state) {
        // Stops as soon as an action sets state.changed.
        for (byte i = 0; i < state.enemyCount && !state.changed; i++) {
            Plan p = new Plan();
            chooseAction(i, p);
            executeAction(i, p);
        }
    }

    /**
     * The strongest tactic the unit knows and the side can pay for, if the target is in reach; -1 if none.
     */
    public final int scoreAttack(int unitIdx, int targetIdx) {
        // Scans from the highest known tactic down, so the first one affordable and usable is
        // returned; tactic 11 is never chosen here.
        for (int t = battle.availableStrategies(battle.enemies[unitIdx]) - 1; t >= 0; t--) {
            if (t != 11 && battle.tacticCost((byte) t) <= battle.enemyMobility
                    && battle.canUseTactic((byte) unitIdx, (byte) targetIdx, (byte) t, false)) {
                return t;
            }
        }
        return -1;
    }

    /**
     * A weak attacker (the AI attacks a player city) leaves the field; else a tactic if a target is in
     * reach; else a move.
     */
    public final void planMove(byte unitIdx, byte mode, Plan plan) {
        // A non-leader with fewer than 100 troops withdraws (action 3) when the side can
        // reinforce.
        if (battle.playerDefends && unitIdx != 0 && battle.enemies[unitIdx].troops < 100
                && canReinforce(battle.city, battle.sideId)) {
            plan.action = 3;
            return;
        }
        // Candidates found give a tactic (action 2); otherwise the unit moves (action 1).
        collectMoves(unitIdx, plan);
        if (plan.candidateCount > 0) {
            plan.action = 2;
            return;
        }
        plan.action = 1;
    }

    /**
     * Steps towards the nearest player general while mobility lasts, then attacks a general next to it.
     */
    public final void planAction(int unitIdx, Plan plan) {
        Position p = battle.enemyPositions[unitIdx];
        int target = -1;
        int best = 999;
        for (int j = 0; j < battle.unitCount; j++) {
            // Skips generals whose state is 1 to 3; states 0 and above 3 count as on the field.
            if (battle.unitStates[j] != 0 && battle.unitStates[j] <= 3) {
                continue;
            }
            int dx = Math.abs(p.x - battle.generalPositions[j].x);
            int dy = Math.abs(p.y - battle.generalPositions[j].y);
            // Stance 0 reacts only to generals within 5 cells on both axes, a square rather than a
            // Manhattan range.
            if (stance == 0 && (dx > 5 || dy > 5)) {
                continue;
            }
            // The strict < lets the first of several equally near generals win.
            if (dx + dy < best) {
                best = dx + dy;
                target = j;
            }
        }
        if (target < 0) {
            return;
        }
        Position t = battle.generalPositions[target];
        General g = battle.enemies[unitIdx];
        // p is the stored position itself, so each step updates enemyPositions directly. The walk
        // stops next to the target.
        while (Math.abs(p.x - t.x) + Math.abs(p.y - t.y) > 1) {
            int dist = Math.abs(p.x - t.x) + Math.abs(p.y - t.y);
            int nx = -1;
            int ny = -1;
            // Greedy step: the first neighbour, in the order left, right, up, down, that is
            // strictly nearer, empty and affordable. Example: from (3,3) toward (6,3), left is
            // farther, so (4,3) is taken if free. When none qualifies the walk ends.
            for (int d = 0; d < 4; d++) {
                int x = p.x + (d == 0 ? -1 : d == 1 ? 1 : 0);
                int y = p.y + (d == 2 ? -1 : d == 3 ? 1 : 0);
                if (x < 0 || y < 0 || x >= Terrain.width || y >= Terrain.height
                        || Math.abs(x - t.x) + Math.abs(y - t.y) >= dist) {
                    continue;
                }
                byte cell = Terrain.cells[y][x];
                if (battle.occupantAt(cell) == 0 && battle.moveCost(cell, g.armyType) <= battle.enemyMobility) {
                    nx = x;
                    ny = y;
                    break;
                }
            }
            if (nx < 0) {
                break;
            }
            battle.enemyMobility -= battle.moveCost(Terrain.cells[ny][nx], g.armyType);
            // Moves the occupant bit from the old cell to the new one.
            Terrain.cells[p.y][p.x] &= 0x7f;
            p.x = (byte) nx;
            p.y = (byte) ny;
            Terrain.cells[ny][nx] |= 0x80;
            Resources.battleCanvas.repaint();
            try {
                Thread.sleep(200L);
            } catch (Exception e) { }
            // Bit 0x20 is an ambush: it is cleared, the general loses a quarter of his troops, and
            // his action ends.
            if ((Terrain.cells[ny][nx] & 0x20) != 0) {
                // 埋伏: the ambush is sprung and the move ends.
                Terrain.cells[ny][nx] &= ~0x20;
                g.troops -= g.troops / 4;
                battle.resultMessage = "中了埋伏!";
                Resources.battleCanvas.messageCode = 4;
                Resources.battleCanvas.repaint();
                try {
                    // Waits on the GameState monitor, which this thread holds, until the message
                    // is acknowledged.
                    battle.wait();
                } catch (Exception e) { }
                return;
            }
        }
        // An attack costs 2 mobility.
        if (battle.enemyMobility < 2) {
            return;
        }
        // Attacks the first adjacent general still on the field, which need not be the one it
        // walked toward.
        for (int j = 0; j < battle.unitCount; j++) {
            if ((battle.unitStates[j] == 0 || battle.unitStates[j] > 3)
                    && Math.abs(p.x - battle.generalPositions[j].x) + Math.abs(p.y - battle.generalPositions[j].y) == 1) {
                battle.enemyMobility -= 2;
                showBattle(j, unitIdx);
                return;
            }
        }
    }
}
