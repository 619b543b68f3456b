/*
 * Plays the player's map commands end to end. newGame builds a full world and begins army 1's turn
 * without starting the loop thread. Each test walks the command menu with order, then presses
 * through the real shop, transfer, gift, alliance, march and save screens. press sends a MIDP game
 * action and repaints, so each step's state is checked as the player would see it. The tests
 * assert the resulting gold, food, loyalty, ownership and map mode, and that the main map comes
 * back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import sango.Sango;

/**
 * The player's orders on the map, through MainGame, MapCanvas and the real screens.
 */
public class MapTest {
    /**
     * These are the values of the MIDP Canvas game-action constants that press turns into key
     * codes.
     */
    static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = 8, GAME_A = 9;
    GameLoop loop;
    MainGame game;
    MapCanvas map;
    City city;

    /**
     * A new game with the player (army 1) in his turn; the loop thread is not started.
     */
    static MainGame newGame(GameLoop[] out) throws Exception {
        Sango m = Phone.start();
        Resources.loadImages();
        Resources.loadMaps();
        Resources.loadTexts();
        Resources.loadTables();
        Resources.loadSounds();
        Resources.init();
        Resources.initGame();
        // The loop is set up by hand: board, services, pickFlags, board.init, then beginTurn. Its
        // thread is never started, so only the screens run.
        GameLoop loop = new GameLoop(m, Resources.armies[1]);
        loop.board = new MainGame();
        loop.initServices();
        loop.pickFlags = new byte[7];
        loop.board.init(m, Resources.armies[1], loop);
        loop.board.beginTurn();
        out[0] = loop;
        // Waits up to about 5 seconds for beginTurn to show the main map.
        for (int i = 0; i < 500 && Phone.current() != Resources.mainCanvas; i++) {
            Thread.sleep(10);
        }
        return loop.board;
    }

    static void press(Canvas c, int action) throws Exception {
        // keyPressed is protected on Canvas, so it is looked up on the runtime class. getMethod
        // finds it only where the subclass makes it public. The paint that follows lets each press
        // show its result.
        c.getClass().getMethod("keyPressed", new Class[] {int.class}).invoke(c, new Object[] {Integer.valueOf(Phone.key(c, action))});
        Phone.paint(c);
    }

    @Before
    public void setUp() throws Exception {
        GameLoop[] l = new GameLoop[1];
        game = newGame(l);
        loop = l[0];
        map = Resources.mainCanvas;
        city = Resources.cities[map.cityIndex];
        // Tests start on a city the player owns.
        assertEquals(game.playerTroop.leaderId, city.ownerId);
    }

    /**
     * FIRE on the city, the command at index, FIRE.
     */
    void order(int index) throws Exception {
        press(map, FIRE);
        // As the tests use it, index 0 marches, 1 trades, 2 transports, 3 rewards, 4 buys weapons,
        // 5 allies, 6 saves and 8 ends the turn.
        for (int i = 0; i < index; i++) {
            press(map, DOWN);
        }
        press(map, FIRE);
    }

    @Test
    public void tradeZeroIsRefusedThen100GoldBuysFood() throws Exception {
        city.gold = 500;
        city.food = 100;
        order(1);
        ShopScreen2 s = (ShopScreen2) Phone.waitFor(ShopScreen2.class);
        // Three FIRE presses with a zero amount reach the refusal, and one more FIRE clears it.
        press(s, FIRE);
        press(s, FIRE);
        press(s, FIRE);
        assertTrue(s.showError);
        press(s, FIRE);
        // LEFT, LEFT, UP set an amount the asserts show as 100 gold, which buys 133 food: 100 +
        // 133 = 233.
        press(s, LEFT);
        press(s, LEFT);
        press(s, UP);
        press(s, FIRE);
        press(s, FIRE);
        assertEquals(400, city.gold);
        assertEquals(233, city.food);
        Phone.waitFor(MapCanvas.class);
        assertEquals(2, map.mode);
    }

    @Test
    public void transportGoldToAnotherOwnCity() throws Exception {
        Army p = game.playerTroop;
        // t is the player's other city among the first two, so the player needs at least two
        // cities.
        City t = p.cities[p.cities[0] == city ? 1 : 0];
        city.gold = 300;
        t.gold = 0;
        order(2);
        // This loop has no bound; t must be in the target list or it never ends.
        while (map.targets[map.index] != t) {
            press(map, DOWN);
        }
        press(map, FIRE);
        TransferScreen s = (TransferScreen) Phone.waitFor(TransferScreen.class);
        press(s, FIRE);
        // Same LEFT, LEFT, UP entry as the trade, then three DOWN presses before FIRE. 300 − 100 =
        // 200 stays and 100 arrives.
        press(s, LEFT);
        press(s, LEFT);
        press(s, UP);
        press(s, FIRE);
        press(s, DOWN);
        press(s, DOWN);
        press(s, DOWN);
        press(s, FIRE);
        assertEquals(200, city.gold);
        assertEquals(100, t.gold);
        Phone.waitFor(MapCanvas.class);
    }

    @Test
    public void rewardRaisesLoyaltyShownOnResult() throws Exception {
        // Picks officer 0 or 1, whichever is not the lord.
        General g = city.officers[city.officers[0].id == game.playerTroop.leaderId ? 1 : 0];
        g.loyalty = 50;
        city.gold = 300;
        city.soldiers = 100;
        order(3);
        while (map.people[map.index] != g) {
            press(map, DOWN);
        }
        press(map, FIRE);
        GiftSelectCanvas s = (GiftSelectCanvas) Phone.waitFor(GiftSelectCanvas.class);
        // The gift takes 100 of the 300 gold and must raise loyalty above 50, with the new value
        // named in the result text.
        press(s, FIRE);
        press(s, LEFT);
        press(s, LEFT);
        press(s, UP);
        press(s, FIRE);
        press(s, DOWN);
        press(s, FIRE);
        ResultScreen r = (ResultScreen) Phone.waitFor(ResultScreen.class);
        assertEquals(200, city.gold);
        assertTrue(g.loyalty > 50);
        assertTrue(r.message, r.message.indexOf(g.name + "忠诚度上升到" + g.loyalty) >= 0);
        press(r, FIRE);
        Phone.waitFor(MapCanvas.class);
    }

    @Test
    public void weaponNeedsGoldThenIsBought() throws Exception {
        General g = city.officers[0];
        // The first item in column0 of the city's cell table is what the shop is expected to sell
        // here.
        byte item = Resources.getCellTable(city.id).column0[0];
        city.gold = 0;
        order(4);
        press(map, FIRE);
        ShopScreen s = (ShopScreen) Phone.waitFor(ShopScreen.class);
        press(s, FIRE);
        press(s, FIRE);
        ResultScreen r = (ResultScreen) Phone.waitFor(ResultScreen.class);
        assertEquals("金子不足,无法购买兵器!", r.message);
        // Gold is raised before the refusal is dismissed, so the second attempt through the same
        // keys succeeds.
        city.gold = 9999;
        press(r, FIRE);
        Phone.waitFor(MapCanvas.class);
        press(map, FIRE);
        press(map, FIRE);
        s = (ShopScreen) Phone.waitFor(ShopScreen.class);
        press(s, FIRE);
        press(s, FIRE);
        r = (ResultScreen) Phone.waitFor(ResultScreen.class);
        assertEquals("武器购买成功!", r.message);
        assertEquals(item, g.armorId);
        // Gold falls by exactly the item's cost.
        assertEquals(9999 - Resources.getEquipment(item).cost, city.gold);
    }

    @Test
    public void allianceKeepsTheAllyOutOfTheTargets() throws Exception {
        General lord = Resources.generals[game.playerTroop.leaderId];
        // The lord's command is set to 100 and the candidate leader's to 0, and the test expects
        // acceptance.
        lord.command = 100;
        order(5);
        PartySelectCanvas s = (PartySelectCanvas) Phone.waitFor(PartySelectCanvas.class);
        Army x = s.candidates[0];
        Resources.generals[x.leaderId].command = 0;
        press(s, FIRE);
        press(s, FIRE);
        ResultScreen r = (ResultScreen) Phone.waitFor(ResultScreen.class);
        assertEquals(x.name + "同意与我军结盟!", r.message);
        assertEquals(1, Alliance.count);
        assertEquals(x.armyId, Resources.alliances[0].armyId);
        // The alliance is expected to last between 35 and 51 turns.
        assertTrue(Resources.alliances[0].turnsLeft >= 35 && Resources.alliances[0].turnsLeft <= 51);
        press(r, FIRE);
        Phone.waitFor(MapCanvas.class);
        City t = Resources.cities[Resources.findGroup(city.id).cityIds[0]];
        t.ownerId = x.leaderId;
        // GAME_A and two FIRE presses open the march target list, where the ally's city t must not
        // appear.
        press(map, GAME_A);
        press(map, FIRE);
        press(map, FIRE);
        for (int i = 0; i < map.targetCount; i++) {
            assertTrue(map.targets[i] != t);
        }
    }

    @Test
    public void marchIntoAnEmptyCityTakesIt() throws Exception {
        City t = Resources.cities[Resources.findGroup(city.id).cityIds[0]];
        t.ownerId = 0;
        t.garrisonCount = 0;
        t.food = 0;
        General g = city.officers[0];
        int n = city.garrisonCount;
        city.food = 50;
        order(0);
        while (map.targets[map.index] != t) {
            press(map, DOWN);
        }
        press(map, FIRE);
        press(map, FIRE);
        // Moves the officer cursor to the last of the n listed officers.
        while (map.index < n - 1) {
            press(map, DOWN);
        }
        press(map, FIRE);
        press(map, DOWN);
        press(map, FIRE);
        press(map, UP);
        press(map, UP);
        press(map, FIRE);
        press(map, FIRE);
        ResultScreen r = (ResultScreen) Phone.waitFor(ResultScreen.class);
        assertEquals(game.playerTroop.leaderId, t.ownerId);
        assertEquals(2, t.food);
        assertEquals(48, city.food);
        // Two officers leave, so n − 2 remain, and 2 food goes with them: 50 − 2 = 48 in city and
        // 0 + 2 = 2 in t.
        assertEquals(n - 2, city.garrisonCount);
        assertEquals(t.officers[0], r.general);
        // g, the first marching officer, governs t, and city's governor passes to its new
        // officers[0].
        assertEquals(g.id, t.governorId);
        assertEquals(city.officers[0].id, city.governorId);
        assertEquals(t, game.playerTroop.cities[game.playerTroop.cityCount - 1]);
    }

    @Test
    public void saveAndLoadListsOpenAndClose() throws Exception {
        order(6);
        SaveScreen s = (SaveScreen) Phone.waitFor(SaveScreen.class);
        // The first list opens in mode 22 and GAME_A closes it back to the map; DOWN and FIRE then
        // open the second list in mode 23.
        assertEquals(22, s.mode);
        press(s, GAME_A);
        Phone.waitFor(MapCanvas.class);
        press(map, DOWN);
        press(map, FIRE);
        s = (SaveScreen) Phone.waitFor(SaveScreen.class);
        assertEquals(23, s.mode);
        press(s, GAME_A);
        Phone.waitFor(MapCanvas.class);
        assertEquals(2, map.mode);
    }

    @Test
    public void endTurnAndShownArmyWakeTheLoopOnce() throws Exception {
        // A waiter blocks twice on the loop monitor and counts wake-ups. The 100 ms sleep lets it
        // reach wait first, because a notify sent before wait is lost.
        final int woken[] = {0};
        Thread t = new Thread() {
            public void run() {
                synchronized (loop) {
                    try {
                        loop.wait();
                        woken[0]++;
                        loop.wait();
                        woken[0]++;
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        t.start();
        Thread.sleep(100);
        order(8);
        Thread.sleep(100);
        // Ending the turn wakes the waiter exactly once, and FIRE returns the map to mode 0.
        assertEquals(1, woken[0]);
        press(map, FIRE);
        assertEquals(0, map.mode);
        // Showing an army and pressing through it wakes the waiter a second time, after which the
        // waiter exits.
        map.showArmy(Resources.armies[2]);
        press(map, FIRE);
        press(map, FIRE);
        t.join(1000);
        assertEquals(2, woken[0]);
        assertFalse(t.isAlive());
    }
}
