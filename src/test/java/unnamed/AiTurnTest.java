/*
 * Drives computer turns against a rigged world and checks the board afterwards. setUp empties
 * every city and army and gives ai city 1 with three officers. It marks the rest of city 1's group
 * as ai's but leaves t, its first neighbour, empty, so each test only adds t's occupant. Each test
 * runs a turn or round on a side thread, then polls Phone for the screens that turn raises and
 * presses through them. It joins the thread with a timeout before checking ownership, garrisons
 * and armies.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;

import sango.Sango;

/**
 * Computer turns (DefaultTurnController), the defence siege, successors, elimination, win and loss.
 * playTurn runs on its own thread holding the loop monitor, as on the GameLoop thread; the test presses the notices' keys.
 */
public class AiTurnTest {
    Sango midlet;
    GameLoop loop;
    Army player, ai, foe;
    City c, t;

    @Before
    public void setUp() {
        midlet = Phone.newGame();
        player = Resources.armies[1];
        ai = Resources.armies[2];
        foe = Resources.armies[3];
        loop = new GameLoop(midlet, player);
        loop.startNewGame();
        // c (ai's) faces t; c's other neighbours count as ai's, every other city is empty
        for (int i = 1; i < 37; i++) {
            Resources.cities[i].ownerId = 0;
            Resources.cities[i].garrisonCount = 0;
        }
        for (int b = 1; b < 8; b++) {
            Resources.armies[b].cityCount = 0;
        }
        c = Resources.cities[1];
        // t is the first city listed in city 1's neighbour group.
        t = Resources.cities[Resources.findGroup(1).cityIds[0]];
        for (int j = 0; j < Resources.findGroup(1).count; j++) {
            // Only ownerId changes here. These cities are not added to ai.cities, so ai.cityCount
            // is 1 after own.
            Resources.cities[Resources.findGroup(1).cityIds[j]].ownerId = ai.leaderId;
        }
        // 202 carries the most troops (3000), and takesEmptyCity expects it to lead the march and
        // govern t.
        own(ai, c, gen(201, 500, 80), gen(202, 3000, 80), gen(203, 2000, 80));
        // The group loop above also gave t to ai, so t is cleared again here.
        t.ownerId = 0;
    }

    /**
     * Sets the given troops and loyalty, with attack and command fixed at 90. Troops are cast to
     * short and loyalty to byte, so values past 32767 or 127 would wrap.
     */
    General gen(int id, int troops, int loyalty) {
        General g = Resources.generals[id];
        g.troops = (short) troops;
        g.attack = 90;
        g.command = 90;
        g.loyalty = (byte) loyalty;
        return g;
    }

    /**
     * Appends city to the army's list and replaces its garrison with the non-null generals, in
     * order. g0 becomes governor, so g0 must not be null, while g1 and g2 may be.
     */
    void own(Army army, City city, General g0, General g1, General g2) {
        army.cities[army.cityCount++] = city;
        city.ownerId = army.leaderId;
        city.rulerName = army.name;
        General[] gs = {g0, g1, g2};
        city.garrisonCount = 0;
        for (int i = 0; i < 3; i++) {
            if (gs[i] != null) {
                city.officers[city.garrisonCount++] = gs[i];
            }
        }
        city.governorId = g0.id;
    }

    /**
     * Holding the loop monitor lets playTurn wait and be notified as it would on the GameLoop
     * thread. The caller joins the returned thread.
     */
    Thread play(final Army army) {
        Thread th = new Thread() {
            public void run() {
                synchronized (loop) {
                    loop.controller.playTurn(army);
                }
            }
        };
        th.start();
        return th;
    }

    /** Presses the key of the next notice of this type (type 3 wakes the loop from the paint the key asks for). */
    void notice(int type) throws Exception {
        // Polls for about 5 seconds (500 × 10 ms). The notice must match the type and be
        // accepting; action 8 is the MIDP FIRE game action.
        for (int i = 0; i < 500; i++) {
            Displayable d = Phone.current();
            if (d instanceof EventScreen && ((EventScreen) d).eventType == type && ((EventScreen) d).accepting) {
                EventScreen e = (EventScreen) d;
                Phone.paint(e);
                e.keyPressed(Phone.key(e, 8));
                return;
            }
            Thread.sleep(10);
        }
        fail("no notice " + type + ", showing " + Phone.current());
    }

    @Test
    public void takesEmptyCity() throws Exception {
        Thread th = play(ai);
        // An unopposed march raises one notice of type 2.
        notice(2);
        th.join(5000);
        assertFalse(th.isAlive());
        assertEquals(ai.leaderId, t.ownerId);
        assertEquals(202, t.officers[0].id);
        assertEquals(202, t.governorId);
        // c held 201, 202 and 203. With 202 gone two remain, and t becomes ai's second city at
        // index 1.
        assertEquals(2, c.garrisonCount);
        assertEquals(2, ai.cityCount);
        assertSame(t, ai.cities[1]);
    }

    @Test
    public void beatsComputerArmyAndFallenRulerGetsSuccessor() throws Exception {
        // foe's ruler holds t alone with 10 troops, and u gives foe a second city so the army
        // survives losing t.
        General ruler = gen(foe.leaderId, 10, 100);
        own(foe, t, ruler, null, null);
        // foe keeps a city out of reach of t
        City u = null;
        // Scans from city 2 for a city that is neither t nor next to c or t. The loop has no
        // bound, so such a city must exist.
        for (int i = 2; u == null; i++) {
            u = Resources.cities[i];
            if (u == t || near(u, c) || near(u, t)) {
                u = null;
            }
        }
        own(foe, u, gen(204, 800, 70), gen(205, 900, 60), null);
        Thread th = play(ai);
        // A battle notice (type 1) and then a result notice (type 4) are answered in that order.
        notice(1);
        notice(4);
        th.join(5000);
        assertFalse(th.isAlive());
        assertEquals(ai.leaderId, t.ownerId);
        assertEquals(202, t.governorId);
        // c drops from three officers to one. The captured ruler is expected as t's third officer
        // with loyalty below 100.
        assertSame(ruler, t.officers[2]);
        assertTrue(ruler.loyalty < 100);
        assertEquals(2250, t.officers[0].troops);
        assertEquals(1, c.garrisonCount);
        assertEquals(1, foe.cityCount);
        assertSame(u, foe.cities[0]);
        // Succession: one of u's officers, 204 or 205, leads foe with loyalty 100, u's owner id
        // follows the new leader, and foe keeps a nonzero armyId.
        assertTrue(foe.leaderId == 204 || foe.leaderId == 205);
        assertEquals(100, Resources.generals[foe.leaderId].loyalty);
        assertEquals(foe.leaderId, u.ownerId);
        assertTrue(foe.armyId > 0);
        assertEquals(0, loop.board.defeatState);
    }

    @Test
    public void armyLosingItsLastCityIsOut() throws Exception {
        // Here t is foe's only city, held by its ruler and officer 206 with 10 troops each.
        own(foe, t, gen(foe.leaderId, 10, 100), gen(206, 10, 60), null);
        Thread th = play(ai);
        notice(1);
        notice(4);
        th.join(5000);
        // Losing its last city zeroes both foe's cityCount and its armyId.
        assertEquals(0, foe.cityCount);
        assertEquals(0, foe.armyId);
        assertEquals(4, t.garrisonCount);
    }

    /**
     * True when b is listed in a's neighbour group or is a itself; only a's group is read.
     */
    boolean near(City a, City b) {
        CityGroup g = Resources.findGroup(a.id);
        for (int j = 0; j < g.count; j++) {
            if (g.cityIds[j] == b.id) {
                return true;
            }
        }
        return a == b;
    }

    @Test
    public void attackOnPlayerOpensDefenceSiege() throws Exception {
        // The player holds t, so ai's attack opens a siege for the player to defend instead of
        // being resolved by the computer.
        own(player, t, gen(player.leaderId, 100, 100), gen(207, 100, 80), null);
        // The test expects c's 1000 gold to split: 500 travels as enemyGold and 500 stays.
        c.gold = 1000;
        Thread th = play(ai);
        notice(3);
        BattleCanvas2 map = (BattleCanvas2) Phone.waitFor(BattleCanvas2.class);
        // battleData is cast to UnitController to read the siege's city, side, enemies and gold.
        UnitController uc = (UnitController) map.battleData;
        assertSame(t, uc.city);
        assertEquals(ai.leaderId, uc.sideId);
        // Two attackers led by 202 leave c with one officer; unitCount 2 matches t's two
        // defenders.
        assertEquals(2, uc.enemyCount);
        assertEquals(202, uc.enemies[0].id);
        assertEquals(2, uc.unitCount);
        assertEquals(500, uc.enemyGold);
        assertEquals(500, c.gold);
        assertEquals(1, c.garrisonCount);
        // end the siege: the siege loop stops and finishBattle wakes the computer's turn
        uc.changed = true;
        uc.refresh();
        th.join(5000);
        assertFalse(th.isAlive());
        assertSame(Resources.mainCanvas, Phone.waitFor(MapCanvas.class));
    }

    /** Rigged rounds: all cities → win picture, none → loss picture; then the end screen starts a new game. */
    @Test
    public void winLossAndNewGameFromEndScreen() throws Exception {
        // With all 36 cities owned by the player the outcome is expected to be 0; with none owned
        // it is expected to be 1.
        for (int i = 1; i < 37; i++) {
            Resources.cities[i].ownerId = player.leaderId;
        }
        assertEquals(0, round().outcome);
        for (int i = 1; i < 37; i++) {
            Resources.cities[i].ownerId = 0;
        }
        assertEquals(1, round().outcome);
        // The end screen is the first LordSelectScreen that differs from the screen shown before
        // the call.
        Displayable before = Phone.current();
        loop.showEndScreen();
        LordSelectScreen end = null;
        for (int i = 0; i < 500 && end == null; i++) {
            if (Phone.current() instanceof LordSelectScreen && Phone.current() != before) {
                end = (LordSelectScreen) Phone.current();
            }
            Thread.sleep(10);
        }
        assertNotNull(end);
        Phone.paint(end);
        MapCanvas oldMap = Resources.mainCanvas;
        end.keyPressed(Phone.key(end, 8));
        // the key's repaints run startGame: a new GameLoop on a rebuilt world
        GameLoop game = null;
        // GameLoop is a Thread, so the new game is found among the live threads; activeCount is
        // only an estimate, hence the spare slots in the array.
        for (int i = 0; i < 500 && (game == null || Resources.mainCanvas == oldMap); i++) {
            Thread.sleep(10);
            Thread[] all = new Thread[Thread.activeCount() + 5];
            for (int k = Thread.enumerate(all) - 1; k >= 0; k--) {
                if (all[k] instanceof GameLoop && all[k].isAlive()) {
                    game = (GameLoop) all[k];
                }
            }
        }
        assertNotNull(game);
        // Armies 2 to 7 get armyId 0, the value an eliminated army carries in
        // armyLosingItsLastCityIsOut.
        for (int b = 2; b < 8; b++) {
            Resources.armies[b].armyId = 0;
        }
        assertNotSame(oldMap, Resources.mainCanvas);
        assertSame(Resources.armies[1], game.localPlayer);
        assertTrue(Resources.armies[1].cityCount > 0);
        // quit it: answer computer notices, end a siege, wake the player's turn
        game.quitRequested = true;
        // Up to 100 passes of 200 ms each. The raw key code -5 goes straight to keyPressed without
        // Phone.key.
        for (int i = 0; i < 100 && game.isAlive(); i++) {
            Displayable d = Phone.current();
            if (d instanceof EventScreen) {
                ((EventScreen) d).keyPressed(-5);
            } else if (d instanceof BattleCanvas2) {
                ((BattleCanvas2) d).battleData.changed = true;
                ((BattleCanvas2) d).battleData.refresh();
            } else if (game.activeSide == game.localPlayer) {
                game.wakeWaiters();
            }
            game.join(200);
        }
        assertFalse(game.isAlive());
    }

    /** Alliances of 1 and 40 turns: after a round the first has run out, its force shown, and the second has 39. */
    @Test
    public void allianceRunsOutAndTheNextCountsDown() throws Exception {
        t.ownerId = player.leaderId;
        // Starts from turn 0 with the alliance table emptied, then adds a 1-turn alliance for foe
        // and a 40-turn one for ai.
        Resources.turn = 0;
        Alliance.count = 0;
        Army allies[] = {foe, ai};
        for (int i = 0; i < 2; i++) {
            Alliance d = Resources.alliances[Alliance.count++] = new Alliance();
            d.armyId = allies[i].armyId;
            d.turnsLeft = (byte) (i == 0 ? 1 : 40);
        }
        Thread th = new Thread() {
            public void run() {
                synchronized (loop) {
                    loop.playRound();
                }
            }
        };
        th.start();
        Army shown = null;
        for (int i = 0; i < 500 && th.isAlive(); i++) {
            Displayable d = Phone.current();
            // && binds before ||, so the key is pressed when an accepting notice shows or when the
            // main map is in mode 7; in mode 7 shownArmy is recorded first.
            if (d instanceof EventScreen && ((EventScreen) d).accepting || d == Resources.mainCanvas && Resources.mainCanvas.mode == 7) {
                if (d == Resources.mainCanvas) {
                    shown = Resources.mainCanvas.shownArmy;
                }
                Phone.paint((Canvas) d);
                MapTest.press((Canvas) d, Canvas.FIRE);
            }
            Thread.sleep(10);
        }
        // foe's expired alliance is dropped and its army shown, and ai's moves to index 0 with 40
        // − 1 = 39 turns left.
        assertSame(foe, shown);
        assertEquals(1, Alliance.count);
        assertEquals(39, Resources.alliances[0].turnsLeft);
    }

    /**
     * Runs one playRound on a side thread under the loop monitor and waits for a new ResultCanvas.
     * It checks the screen, presses FIRE and expects playRound to return false; more starts true,
     * so a round that never assigns it fails.
     */
    ResultCanvas round() throws Exception {
        final boolean[] more = {true};
        Displayable before = Phone.current();
        Thread th = new Thread() {
            public void run() {
                synchronized (loop) {
                    more[0] = loop.playRound();
                }
            }
        };
        th.start();
        ResultCanvas r = null;
        for (int i = 0; i < 500 && r == null; i++) {
            if (Phone.current() instanceof ResultCanvas && Phone.current() != before) {
                r = (ResultCanvas) Phone.current();
            }
            Thread.sleep(10);
        }
        assertNotNull(r);
        // the text under the pictures shows on the black screen
        int rgb[] = new int[160 * 40];
        // Reads a 160×40 block at x 10, y 150 of the painted screen. OR-ing every pixel's RGB bits
        // gives nonzero only if some pixel is not black.
        Phone.paint(r).getRGB(rgb, 0, 160, 10, 150, 160, 40);
        int lit = 0;
        for (int i = 0; i < rgb.length; i++) {
            lit |= rgb[i] & 0xffffff;
        }
        assertTrue(lit != 0);
        r.keyPressed(Phone.key(r, 8));
        th.join(5000);
        assertFalse(more[0]);
        return r;
    }
}
