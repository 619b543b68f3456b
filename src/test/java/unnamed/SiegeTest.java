/*
 * Plays sieges end to end through the real BattleCanvas2. setUp finds an army owning a city with
 * at least three generals next to a city of another army, then starts a GameLoop for that army.
 * attack or defend builds the siege state, and begin waits for the canvas and then for the
 * player's phase. Every key goes through key, which flushes pending paints before the press and
 * paints after it, so the canvas fields read by the asserts match the screen. The helpers share
 * the fields b and cv, and tearDown closes any siege left open so its thread ends.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sango.Sango;

/**
 * The siege map: 出征 builds a Battle as MainGame does, the defence a UnitController as the AI turn does;
 * the test plays the player's side with keys on BattleCanvas2 while the siege thread runs both phases.
 */
public class SiegeTest {
    static final int L = Canvas.LEFT, R = Canvas.RIGHT, U = Canvas.UP, D = Canvas.DOWN, F = Canvas.FIRE;
    Sango midlet;
    GameLoop loop;
    Army player;
    City c, t;
    GameState b;
    BattleCanvas2 cv;

    @Before
    public void setUp() {
        midlet = Phone.newGame();
        // an own city with 3+ generals and an enemy neighbour
        for (int a = 1; a < 8 && t == null; a++) {
            for (int i = 0; i < Resources.armies[a].cityCount && t == null; i++) {
                City own = Resources.armies[a].cities[i];
                CityGroup n = Resources.findGroup(own.id);
                for (int j = 0; j < n.count && own.garrisonCount > 2; j++) {
                    City e = Resources.cities[n.cityIds[j]];
                    // Owner 0 is excluded along with the city's own army, so the target always
                    // belongs to another army.
                    if (e.ownerId != 0 && e.ownerId != own.ownerId) {
                        player = Resources.armies[a];
                        c = own;
                        t = e;
                    }
                }
            }
        }
        loop = new GameLoop(midlet, player);
        loop.startNewGame();
    }

    /** A siege left in the player's turn is closed, so that its thread ends. */
    @After
    public void tearDown() throws Exception {
        // Marking the state changed and refreshing lets the siege thread finish; waitEnd then
        // waits for defeated.
        if (b != null && !b.defeated) {
            b.changed = true;
            b.refresh();
            waitEnd();
        }
    }

    /** 出征 with n generals of c (the governor stays): the siege map opens in the deployment. */
    void attack(int n) throws Exception {
        General g[] = new General[10];
        // Officer 0, the governor, stays home. Officers 1 to n go to the attack, and the rest move
        // down to close the gap. Example: with 5 officers and n = 2, officers 1 and 2 attack,
        // officers 3 and 4 move to slots 1 and 2, and the count drops to 3.
        System.arraycopy(c.officers, 1, g, 0, n);
        System.arraycopy(c.officers, n + 1, c.officers, 1, c.garrisonCount - n - 1);
        c.garrisonCount -= n;
        // The target city's siege map is loaded before the Battle is built.
        Resources.roller.loadSiegeMap(t.id);
        begin(new Battle(midlet, loop.board, player.leaderId, c, t, g, (byte) n, (short) 1000, (short) 500));
    }

    void begin(GameState s) throws Exception {
        b = s;
        b.begin();
        // The canvas is shown asynchronously, so the test polls for it and checks that it is the
        // one Resources tracks.
        cv = (BattleCanvas2) Phone.waitFor(BattleCanvas2.class);
        assertSame(Resources.battleCanvas, cv);
        waitPlayer();
    }

    void waitPlayer() throws Exception {
        // the enemy's messages are dismissed as the player would
        for (int i = 0; i < 3000 && !b.playerTurn; i++) {
            if (cv.messageCode > 0 && cv.messageCode < 10) {
                key(F);
            }
            Thread.sleep(10);
        }
        assertTrue(b.playerTurn);
        Phone.paint(cv);
    }

    void key(int action) throws Exception {
        cv.serviceRepaints(); // a key waits for a pending paint, as on the phone
        cv.keyPressed(Phone.key(cv, action));
        // The paint after each press keeps cv's fields in step with what is drawn.
        Phone.paint(cv);
    }

    void keys(int action, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            key(action);
        }
    }

    void deploy() throws Exception {
        // Each FIRE confirms one unit's starting cell; after the last one the cursor moves freely.
        keys(F, b.unitCount);
        assertTrue(cv.initDone && cv.freeCursor);
    }

    void cursorTo(Position p) throws Exception {
        // The cursor's map cell is the view origin plus the cursor offset. x is matched first,
        // then y, one key press per cell.
        while (cv.cursorOffX + cv.mapViewX != p.x) {
            key(cv.cursorOffX + cv.mapViewX < p.x ? R : L);
        }
        while (cv.cursorOffY + cv.mapViewY != p.y) {
            key(cv.cursorOffY + cv.mapViewY < p.y ? D : U);
        }
    }

    /** Selects player general i and gives command 0 move, 1 tactic, 2 attack, 3 scout, 4 retreat, 5 standby. */
    void command(int i, int order) throws Exception {
        cursorTo(b.generalPositions[i]);
        key(F);
        assertTrue(cv.showCommandMenu);
        // order is the number of RIGHT presses from the first command.
        keys(R, order);
        key(F);
    }

    /** Puts player general i on a free plain cell at distance d from p (dx, dy <= 5), or onto p itself. */
    void place(int i, Position p, int d) {
        Position g = b.generalPositions[i];
        // The old cell keeps only its low six bits, which drops the general's mark; bit 0x40 is
        // then set on the new cell.
        Terrain.cells[g.y][g.x] &= 0x3f;
        // Scans the 33 by 19 grid row by row, so the first cell that fits wins. For d > 0 the cell
        // must hold 0; for d = 0 only p itself matches. Example: with p = (10, 10) and d = 3, the
        // scan starts at row 7 and takes the first 0 cell with |dx| + |dy| = 3.
        for (int y = 0; y < 19; y++) {
            for (int x = 0; x < 33; x++) {
                if ((d == 0 ? x == p.x && y == p.y : Terrain.cells[y][x] == 0)
                        && Math.abs(x - p.x) + Math.abs(y - p.y) == d && Math.abs(x - p.x) <= 5 && Math.abs(y - p.y) <= 5) {
                    g.x = (byte) x;
                    g.y = (byte) y;
                    Terrain.cells[y][x] |= 0x40;
                    return;
                }
            }
        }
        fail("no cell");
    }

    void waitEnd() throws Exception {
        // Waits up to 5 s; the siege counts as ended only when both changed and defeated are set.
        for (int i = 0; i < 500 && !b.defeated; i++) {
            Thread.sleep(10);
        }
        assertTrue(b.changed && b.defeated);
    }

    @Test
    public void attackOpensMapDeploysMovesAndScouts() throws Exception {
        attack(2);
        // A siege starts on day 1 in the deployment, where the leader may move three cells.
        assertEquals(1, b.day);
        assertTrue(cv.message.startsWith("初始位置,可移三步(敌:"));
        Position p = b.generalPositions[0];
        byte x = p.x, y = p.y, mobility = b.mobility;
        // Twelve presses try to go further than three steps. stepsLeft reaches 0, the distance
        // stays at most 3, and mobility is not spent.
        keys(L, 4);
        keys(U, 4);
        keys(D, 4);
        assertEquals(0, cv.stepsLeft);
        assertTrue(Math.abs(p.x - x) + Math.abs(p.y - y) <= 3);
        assertEquals(mobility, b.mobility);
        deploy();
        for (int i = 0; i < 2; i++) {
            // After deployment, each player general's cell reports occupant 1.
            assertEquals(1, b.occupantAt(Terrain.cells[b.generalPositions[i].y][b.generalPositions[i].x]));
        }
        // a move pays the terrain's cost
        command(0, 0);
        // Each row is {dx, dy, key}. k picks the first neighbour, in the order left, right, up,
        // down, whose cell holds 0.
        int d[][] = {{-1, 0, L}, {1, 0, R}, {0, -1, U}, {0, 1, D}}, k = 0;
        while (Terrain.cells[p.y + d[k][1]][p.x + d[k][0]] != 0) {
            k++;
        }
        x = (byte) (p.x + d[k][0]);
        y = (byte) (p.y + d[k][1]);
        key(d[k][2]);
        key(F);
        // One step onto a 0 cell costs one point of mobility.
        assertEquals(mobility - 1, b.mobility);
        assertTrue(p.x == x && p.y == y && cv.freeCursor);
        // no enemy next to him: no attack
        command(0, 2);
        assertEquals("邻近无敌方武将!", cv.message);
        // scouting the enemy leader shows his panel
        command(0, 3);
        // The cursor goes to the enemy leader's cell, which belongs to enemies[0].
        cursorTo(b.enemyPositions[0]);
        key(F);
        assertTrue(cv.showGeneralInfo);
        assertSame(b.enemies[0], cv.activeGeneral);
        key(F);
        assertTrue(cv.freeCursor && !cv.showGeneralInfo);
    }

    @Test
    public void tacticCapturesLeaderAndTheCityFalls() throws Exception {
        attack(2);
        deploy();
        // Intelligence of 100 against 0 and only 50 enemy troops are set before the tactic is
        // tried on the leader.
        b.units[0].intelligence = 100;
        b.enemies[0].intelligence = 0;
        b.enemies[0].troops = 50;
        place(0, b.enemyPositions[0], 3);
        General lord = b.units[0];
        byte mobility = b.mobility;
        command(0, 1);
        // The tactic menu lists 16 tactics, and FIRE takes the first, tactic 0.
        assertEquals(16, cv.tacticCount);
        key(F);
        cursorTo(b.enemyPositions[0]);
        key(F);
        assertEquals(mobility - b.tacticCost((byte) 0), b.mobility);
        assertEquals(Painter.strategies[0] + "成功!", b.resultMessage);
        // After the tactic, the leader's enemyStates entry is 2.
        assertEquals(2, b.enemyStates[0]);
        // 天变 (15) costs 7
        b.mobility = 6;
        command(0, 1);
        // LEFT wraps from the first tactic to the last. With only 6 mobility the choice is refused
        // and nothing is spent.
        key(L);
        key(F);
        assertEquals("机动力不足", cv.message);
        assertEquals(6, b.mobility);
        // standby: the leaderless enemy withdraws and the city is the player's
        command(0, 5);
        // Standby ends the phase. The test waits up to 3 s for message code 5, then dismisses it.
        for (int i = 0; i < 300 && cv.messageCode != 5; i++) {
            Thread.sleep(10);
        }
        key(F);
        waitEnd();
        assertEquals(player.leaderId, t.ownerId);
        // the attacking commander governs; the captured governor is a plain officer
        assertEquals(lord.id, t.governorId);
        assertSame(lord, t.officers[0]);
        Phone.waitFor(MapCanvas.class);
    }

    @Test
    public void villageHealShopAndRetreatOfOneGeneral() throws Exception {
        attack(2);
        deploy();
        General g = b.units[0];
        Position p = b.generalPositions[0];
        place(1, p, 3);
        // The two cells to the right of p get the values the general walks onto: one step right
        // raises the village prompt, and the next step leads to the shop.
        Terrain.cells[p.y][p.x + 1] = 4;
        Terrain.cells[p.y][p.x + 2] = 1;
        // hp is set to 1 before the heal, which takes 50 gold and shows message code 17.
        g.hp = 1;
        short gold = b.gold;
        command(0, 0);
        key(R);
        key(F);
        assertTrue(cv.villagePrompt);
        key(F);
        assertTrue(cv.healPrompt);
        key(F);
        assertEquals(17, cv.messageCode);
        assertEquals(gold - 50, b.gold);
        key(F);
        assertTrue(cv.freeCursor);
        // the weapon village opens the siege's shop; leaving it shows message 10
        command(0, 0);
        key(R);
        key(F);
        key(F);
        ShopScreen s = (ShopScreen) Phone.waitFor(ShopScreen.class);
        s.keyPressed(Phone.key(s, Canvas.GAME_A));
        Phone.waitFor(BattleCanvas2.class);
        assertEquals(10, cv.messageCode);
        key(F);
        // the lord's retreat is chosen and cancelled; then general 1 retreats alone to a city of the player
        command(0, 4);
        // The lord's retreat is offered, and GAME_A cancels it.
        assertTrue(cv.lordRetreat);
        key(Canvas.GAME_A);
        command(1, 4);
        assertTrue(cv.retreating && !cv.lordRetreat);
        City home = Resources.cities[b.cityIds[0]];
        int n = home.garrisonCount;
        key(F);
        // After FIRE, general 1 has unitStates 3 and is appended to the garrison of the first city
        // in b.cityIds, while the siege goes on.
        assertEquals(3, b.unitStates[1]);
        assertSame(b.units[1], home.officers[n]);
        assertTrue(b.playerTurn && !b.changed);
    }

    @Test
    public void enemyAdvancesThenUsesATactic() throws Exception {
        attack(1);
        deploy();
        b.enemies[0].command = 0;
        b.enemies[0].intelligence = 100;
        b.units[0].intelligence = 0;
        b.units[0].troops = 5000;
        Position e = b.enemyPositions[0];
        // The only player general starts 7 cells from the enemy leader.
        place(0, e, 7);
        command(0, 5);
        waitPlayer();
        assertEquals(2, b.day);
        Position p = b.generalPositions[0];
        // six steps on plain ground spend the enemy's 6 mobility; next to him, the enemy uses its best tactic
        assertEquals(1, Math.abs(e.x - p.x) + Math.abs(e.y - p.y));
        assertEquals(2, b.occupantAt(Terrain.cells[e.y][e.x]));
        command(0, 5);
        waitPlayer();
        assertEquals(Painter.strategies[14] + "成功!", b.resultMessage);
        // With integer division, 100 * (2 + 14 / 4) is 100 * (2 + 3) = 500, which leaves 4500
        // troops.
        assertEquals(5000 - 100 * (2 + 14 / 4), b.units[0].troops);
    }

    @Test
    public void eachEnemyGeneralAimsFromItsOwnCell() throws Exception {
        attack(1);
        deploy();
        // The test needs at least two enemy generals.
        assertTrue(b.enemyCount > 1);
        // the enemy leader moves 6 cells or more from the second general; the player's commander stands 2 from it
        Position e = b.enemyPositions[0], f = b.enemyPositions[1];
        // Clears bit 0x80 on the leader's old cell. The loop keeps the current cell if it already
        // holds 0 and is 6 or more cells from f; otherwise it scans with x = i % 33 and y = i /
        // 33. Bit 0x80 then marks the new cell.
        Terrain.cells[e.y][e.x] &= 0x7f;
        for (int i = 0; Terrain.cells[e.y][e.x] != 0 || Math.abs(e.x - f.x) + Math.abs(e.y - f.y) < 6; i++) {
            e.x = (byte) (i % 33);
            e.y = (byte) (i / 33);
        }
        Terrain.cells[e.y][e.x] |= 0x80;
        place(0, f, 2);
        // With 20 points of enemy mobility, collectMoves with argument 1 must report exactly one
        // candidate.
        b.enemyMobility = 20;
        Plan p = new Plan();
        b.actor.collectMoves((byte) 1, p);
        assertEquals(1, p.candidateCount);
    }

    @Test
    public void foodRunsOutAndTheGeneralsGoHome() throws Exception {
        attack(2);
        deploy();
        // With one unit of food left, after the enemy's phase every general is forced to retreat
        // and the retreat cannot be cancelled.
        b.food = 1;
        command(0, 5);
        waitPlayer();
        Phone.paint(cv);
        assertTrue(cv.retreating && cv.lordRetreat && cv.retreatLocked);
        City home = Resources.cities[b.cityIds[0]];
        int n = home.garrisonCount;
        key(Canvas.GAME_A);
        key(F);
        key(F);
        waitEnd();
        // Both generals join the home city's garrison, and the target city stays with its owner.
        assertEquals(n + 2, home.garrisonCount);
        assertNotEquals(player.leaderId, t.ownerId);
        Phone.waitFor(MapCanvas.class);
    }

    @Test
    public void lostCommanderForcesTheRetreatAndStaysCaptive() throws Exception {
        attack(2);
        deploy();
        General lord = b.units[0];
        // a field battle reports him captured
        b.damageUnit(lord, b.unitStates, (byte) 0, (byte) 0, 9999, false);
        command(1, 5);
        waitPlayer();
        Phone.paint(cv);
        assertTrue(cv.retreatLocked && cv.lordRetreat);
        assertSame(b.units[1], cv.activeGeneral);
        City home = Resources.cities[b.cityIds[0]];
        // The enemy's gold at this point. After the forced retreat the target city holds exactly
        // this amount, since the siege's stores went home with the player.
        short kept = b.enemyGold;
        key(F);
        key(F);
        waitEnd();
        // the stores went home, so the enemy city keeps only its own
        assertEquals(kept, t.gold);
        assertSame(b.units[1], home.officers[home.garrisonCount - 1]);
        assertSame(lord, t.officers[t.garrisonCount - 1]);
    }

    /** A field battle in the player's phase reports his commander captured, as BattleScene does; the siege map is not painted after. */
    void commanderFalls() throws Exception {
        // Flushes paints first so that none is pending when the state changes. refresh then lets
        // the siege thread react, and the loop waits up to 3 s for retreatLocked.
        cv.serviceRepaints();
        b.damageUnit(b.units[0], b.unitStates, (byte) 0, (byte) 0, 9999, false);
        b.refresh();
        for (int i = 0; i < 300 && !cv.retreatLocked; i++) {
            Thread.sleep(10);
        }
    }

    /** t's last general attacks c, which keeps n generals; deployed. */
    void defend(int n) throws Exception {
        // c keeps its first n officers. t gives up its last officer as the only attacker, in a
        // UnitController that attacks c as the AI turn does.
        c.garrisonCount = (byte) n;
        General g[] = new General[10];
        g[0] = t.officers[--t.garrisonCount];
        Resources.roller.loadSiegeMap(c.id);
        begin(new UnitController(midlet, loop, t.ownerId, t, c, g, (byte) 1, (short) 100, (short) 100));
        deploy();
    }

    @Test
    public void commanderCapturedInHisOwnAttackEndsThePhase() throws Exception {
        attack(2);
        deploy();
        place(0, b.enemyPositions[0], 1);
        command(0, 2);
        cursorTo(b.enemyPositions[0]);
        key(F);
        Phone.paint(cv);
        BattleCanvas bc = (BattleCanvas) Phone.waitFor(BattleCanvas.class);
        // The field battle is forced into state 2 with message 4 shown, and FIRE then closes it.
        bc.battle.setupBattle((byte) 0);
        bc.state = 2;
        bc.battle.messageIndex = 4; // captured
        Phone.paint(bc);
        bc.keyPressed(Phone.key(bc, F));
        Phone.paint(bc);
        for (int i = 0; i < 300 && !cv.retreatLocked; i++) {
            Thread.sleep(10);
        }
        // no enemy phase: the other general must retreat at once
        assertTrue(cv.retreatLocked && cv.lordRetreat);
        assertSame(b.units[1], cv.activeGeneral);
        // The day has not advanced, since no enemy phase ran.
        assertEquals(1, b.day);
        key(F);
        key(F);
        waitEnd();
        Phone.waitFor(MapCanvas.class);
    }

    @Test
    public void forcedRetreatInADefenceCarriesTheStoresWithoutAPaint() throws Exception {
        defend(2);
        short gold = c.gold, food = c.food;
        commanderFalls();
        assertTrue(cv.retreatLocked && b.cityCount > 0);
        City home = Resources.cities[b.cityIds[0]];
        short homeGold = home.gold, homeFood = home.food;
        // keyPressed is called directly, without the paint that key() adds. Math.min caps the
        // stores at 9999: home gold of 9500 plus 800 carried gives 9999.
        cv.keyPressed(Phone.key(cv, F));
        assertEquals(Math.min(9999, homeGold + gold), home.gold);
        assertEquals(Math.min(9999, homeFood + food), home.food);
        key(F);
        waitEnd();
        assertSame(b.units[1], home.officers[home.garrisonCount - 1]);
    }

    @Test
    public void lostDefenceWithACaptiveStillPaints() throws Exception {
        defend(2);
        commanderFalls();
        key(F);
        // the siege thread is kept from closing the map until it has been painted once more
        synchronized (b) {
            Object shown = Phone.current();
            cv.keyPressed(Phone.key(cv, F));
            assertTrue(b.changed && !b.defeated);
            Phone.paint(cv);
            assertSame(shown, Phone.current());
        }
        waitEnd();
    }

    @Test
    public void defenceHoldsForThirtyDays() throws Exception {
        // woke records whether the loop's monitor was notified when the siege ended.
        final boolean woke[] = {false};
        Thread waiter = new Thread() {
            public void run() {
                synchronized (loop) {
                    try {
                        loop.wait();
                        woke[0] = true;
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        waiter.start();
        // Passing c's own count leaves every officer in c.
        defend(c.garrisonCount);
        b.enemies[0].command = 0;
        // From day 30, standby leads to message code 5. The defence then ends with c still the
        // player's and the attacker in state 3.
        b.day = 30;
        command(0, 5);
        waitPlayer();
        assertEquals(5, cv.messageCode);
        key(F);
        waitEnd();
        waiter.join(2000);
        assertTrue(woke[0]);
        assertEquals(player.leaderId, c.ownerId);
        assertEquals(3, b.enemyStates[0]);
    }
}
