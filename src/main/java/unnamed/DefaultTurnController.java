/*
 * Plays one computer army's turn on the campaign map. Starting from a random city, it builds a
 * strike force, then either occupies an empty neighbour, decides a fight against another computer
 * army by dice (fight), or sends the player into a siege (defend). After each notice or siege it
 * blocks the GameLoop thread in loop.wait(), so the shown screen must notify loop before the turn
 * goes on. leave and recount keep garrison arrays, counts and troopTotal in step.
 */
package unnamed;

import javax.microedition.lcdui.Display;

/**
 * 电脑势力的回合.
 */
public final class DefaultTurnController implements TurnController {
    public GameLoop loop;
    public MainGame game;

    public DefaultTurnController(GameLoop loop, MainGame game) {
        this.loop = loop;
        this.game = game;
    }

    /**
     * At most one action: take an empty neighbour, attack another computer army, or besiege a city of
     * the player. Runs on the GameLoop thread, which holds the loop monitor, so the notices can wait.
     */
    public final void playTurn(Army army) {
        // An army without cities is taken out of play by zeroing its id.
        if (army.cityCount == 0) {
            army.armyId = 0;
            return;
        }
        boolean allied = false;
        // An army found in the alliance list leaves the player's cities alone.
        for (byte i = 0; i < Alliance.count; i++) {
            if (Resources.alliances[i].armyId == army.armyId) {
                allied = true;
            }
        }
        short player = game.playerTroop.leaderId;
        General attackers[] = new General[10];
        // A random first city keeps the same city from always leading.
        int start = Resources.roller.nextNonNegative() % army.cityCount;
        for (int k = 0; k < army.cityCount; k++) {
            City c = army.cities[(start + k) % army.cityCount];
            // 太守留守, 其余兵力满100的武将出征, 兵最多者为主将 attackers[0]
            byte n = 0;
            // i starts at 1, so the governor in officers[0] stays home.
            for (byte i = 1; i < c.garrisonCount; i++) {
                if (c.officers[i].troops >= 100) {
                    attackers[n++] = c.officers[i];
                    // Swapping keeps the largest force in [0]. Example: 150 troops then 300 give
                    // [0] = 300 and [1] = 150. For the first pick, [0] is compared with itself and
                    // nothing changes.
                    if (attackers[n - 1].troops > attackers[0].troops) {
                        attackers[n - 1] = attackers[0];
                        attackers[0] = c.officers[i];
                    }
                }
            }
            if (n == 0) {
                continue;
            }
            General a = attackers[0];
            CityGroup group = Resources.findGroup(c.id);
            // Neighbours are tried in group order, and the first one that qualifies decides the
            // whole turn.
            for (byte j = 0; j < group.count; j++) {
                City t = Resources.cities[group.cityIds[j]];
                if (t.ownerId == army.leaderId || allied && t.ownerId == player) {
                    continue;
                }
                // An empty city is taken by the leader alone, without a fight.
                if (t.ownerId == 0) {
                    leave(c, a);
                    t.officers[t.garrisonCount++] = a;
                    recount(c);
                    recount(t);
                    army.cities[army.cityCount++] = t;
                    t.ownerId = army.leaderId;
                    t.rulerName = army.name;
                    t.governorId = a.id;
                    t.governorName = a.name;
                    notice(2, c, t);
                    return;
                }
                // A refused attack against the city's governor moves on to the next neighbour.
                if (!Resources.roller.canAttack(a, t.officers[0])) {
                    continue;
                }
                if (t.ownerId != player) {
                    notice(1, c, t);
                    fight(army, c, t, attackers, n);
                } else {
                    notice(3, c, t);
                    defend(army, c, t, attackers, n);
                }
                return;
            }
        }
    }

    /**
     * Computer against computer, without a battle screen. The winner takes the city, its stores and the
     * defenders who cannot retreat to a neighbour of their own army.
     */
    public final void fight(Army army, City c, City t, General attackers[], byte n) {
        // The attackers win when compareStrength beats a roll in 0..troops of the leader, so more
        // troops make the roll harder to beat.
        boolean won = Resources.roller.compareStrength(attackers[0], t.officers[0])
                > Resources.roller.nextNonNegative() % (attackers[0].troops + 1);
        for (byte i = 0; i < n; i++) {
            // The winner loses a quarter and the loser half; for example 400 winning troops lose
            // 100.
            attackers[i].troops -= attackers[i].troops / (won ? 4 : 2);
        }
        for (byte i = 0; i < t.garrisonCount; i++) {
            t.officers[i].troops -= t.officers[i].troops / (won ? 2 : 4);
        }
        if (!won) {
            recount(c);
            recount(t);
            notice(5, c, t);
            return;
        }
        Army loser = Resources.armies[Resources.roller.findGroupIndex(t.ownerId)];
        General defenders[] = new General[10];
        // The defenders are copied before the garrison is reset, because the slots are then
        // refilled with the attackers.
        byte m = t.garrisonCount;
        System.arraycopy(t.officers, 0, defenders, 0, m);
        t.garrisonCount = 0;
        for (byte i = 0; i < n; i++) {
            leave(c, attackers[i]);
            t.officers[t.garrisonCount++] = attackers[i];
        }
        game.defeatState = 0;
        CityGroup group = Resources.findGroup(t.id);
        for (byte i = 0; i < m; i++) {
            General g = defenders[i];
            City r = null;
            for (byte j = 0; j < group.count && r == null; j++) {
                r = Resources.cities[group.cityIds[j]];
                // t.ownerId still names the loser here, so each defender looks for a neighbour of
                // his own army with fewer than 10 officers.
                if (r.ownerId != t.ownerId || r.garrisonCount >= 10) {
                    r = null;
                }
            }
            if (r != null) {
                r.officers[r.garrisonCount++] = g;
                recount(r);
                continue;
            }
            // 被俘
            if (g.loyalty == 100) {
                game.defeatedArmy = loser;
                game.defeatState = 1;
            }
            // A captured general stays in t, in the garrison while it has room and otherwise in
            // the reserve.
            Resources.roller.resetLoyalty(g);
            if (t.garrisonCount < 10) {
                t.officers[t.garrisonCount++] = g;
            } else {
                t.reserve = Resources.appendGeneral(t.reserve, t.reserveCount++, g);
            }
        }
        // as Battle.endPhase: the count drops before the search, a city in the last slot needs no shift
        loser.cityCount--;
        // If t is not found among the remaining cityCount entries, it was in the last slot and j
        // starts at the new count, so nothing shifts.
        byte j = loser.cityCount;
        for (byte i = 0; i < loser.cityCount; i++) {
            if (loser.cities[i] == t) {
                j = i;
                break;
            }
        }
        for (; j < loser.cityCount; j++) {
            loser.cities[j] = loser.cities[j + 1];
        }
        // Ownership changes only after the defenders' retreat search above.
        army.cities[army.cityCount++] = t;
        t.ownerId = army.leaderId;
        t.rulerName = army.name;
        t.governorId = attackers[0].id;
        t.governorName = attackers[0].name;
        recount(c);
        recount(t);
        game.afterSiege(game.defeatedArmy);
        notice(4, c, t);
    }

    /**
     * The player defends t on the siege map; the loop waits until UnitController.finishBattle wakes it.
     */
    public final void defend(Army army, City c, City t, General attackers[], byte n) {
        for (byte i = 0; i < n; i++) {
            leave(c, attackers[i]);
        }
        recount(c);
        // Half of the city's gold and food, rounded down, goes with the attackers.
        short gold = (short) (c.gold / 2);
        short food = (short) (c.food / 2);
        c.gold -= gold;
        c.food -= food;
        game.defeatState = 0;
        // The siege map is loaded before UnitController starts on it.
        Resources.roller.loadSiegeMap(t.id);
        UnitController uc = new UnitController(loop.game, loop, army.leaderId, c, t, attackers, n, gold, food);
        uc.begin();
        try {
            // Blocks until the siege ends and loop is notified.
            loop.wait();
        } catch (Exception e) {
        }
        Display.getDisplay(loop.game).setCurrent(Resources.mainCanvas);
        // the player held the city: a fallen ruler can only be the attacker's (UnitController records the defender)
        game.afterSiege(t.ownerId == army.leaderId ? game.defeatedArmy : army);
    }

    /**
     * Shows notice type 1..5 and waits for its key. Type 3 keeps the loading picture up for the siege.
     */
    public final void notice(int type, City c, City t) {
        // The EventScreen must notify loop to release the wait that follows.
        Display.getDisplay(loop.game).setCurrent(new EventScreen((byte) type, loop, c, t));
        try {
            loop.wait();
        } catch (Exception e) {
        }
        if (type != 3) {
            Display.getDisplay(loop.game).setCurrent(Resources.mainCanvas);
        }
    }

    /**
     * Takes g out of c's garrison, keeping the order.
     */
    public final void leave(City c, General g) {
        byte j = 0;
        for (byte i = 0; i < c.garrisonCount; i++) {
            // Copies every other officer down in place, so all entries equal to g are dropped and
            // the order is kept.
            if (c.officers[i] != g) {
                c.officers[j++] = c.officers[i];
            }
        }
        c.officers[j] = null;
        c.garrisonCount = j;
    }

    public final void recount(City c) {
        c.troopTotal = 0;
        for (byte i = 0; i < c.garrisonCount; i++) {
            c.troopTotal += c.officers[i].troops;
        }
    }
}
