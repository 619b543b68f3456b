/*
 * Checks that a saved game comes back unchanged. world flattens the game state into one string,
 * which is compared before saving and after loading. open drives the map's command menu to the
 * save screen; the tests then pick a slot with DOWN presses and confirm with FIRE. The loaded game
 * runs its own GameLoop, which the first test stops at the end so that its thread does not outlive
 * the test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sango.Sango;

/**
 * Save through SaveScreen and MainGame, load from the main menu and during play.
 */
public class SaveTest {
    static final int DOWN = 6, FIRE = 8;

    /**
     * Cities, generals, armies and alliances as one string.
     */
    static String world() {
        StringBuffer b = new StringBuffer();
        b.append(Resources.year).append('/').append(Resources.turn).append('\n');
        // Index 0 is skipped everywhere: only cities 1 to 36, generals 1 to 228 and armies 1 to 7
        // are compared, and alliances only up to Alliance.count.
        for (int i = 1; i < 37; i++) {
            City c = Resources.cities[i];
            b.append(c.ownerId).append(' ').append(c.governorName).append(' ').append(c.gold).append(' ').append(c.food)
                .append(' ').append(c.population).append(' ').append(c.flags).append(' ').append(c.troopTotal).append(':');
            for (int k = 0; k < c.garrisonCount; k++) {
                b.append(' ').append(c.officers[k].id);
            }
            for (int k = 0; k < c.reserveCount; k++) {
                b.append(" r").append(c.reserve[k].id);
            }
            b.append('\n');
        }
        for (int i = 1; i < 229; i++) {
            General g = Resources.generals[i];
            b.append(g.rank).append(' ').append(g.attack).append(' ').append(g.troops).append(' ').append(g.hp).append(' ')
                .append(g.command).append(' ').append(g.loyalty).append(' ').append(g.experience).append(' ')
                .append(g.weaponId).append(' ').append(g.armorId).append('\n');
        }
        for (int b1 = 1; b1 < 8; b1++) {
            b.append(Resources.armies[b1].armyId).append(Resources.armies[b1].name).append(Resources.armies[b1].cityCount);
        }
        for (int i = 0; i < Alliance.count; i++) {
            b.append(" d").append(Resources.alliances[i].armyId).append(',').append(Resources.alliances[i].turnsLeft);
        }
        return b.toString();
    }

    /**
     * FIRE opens the map menu, command DOWN presses move down the rows, and FIRE confirms. In
     * these tests row 6 leads to saving and row 7 to loading.
     */
    static SaveScreen open(MapCanvas map, int command) throws Exception {
        MapTest.press(map, FIRE);
        for (int i = 0; i < command; i++) {
            MapTest.press(map, DOWN);
        }
        MapTest.press(map, FIRE);
        return (SaveScreen) Phone.waitFor(SaveScreen.class);
    }

    @Test
    public void saveThenLoadFromTheMenuRestoresTheWorld() throws Exception {
        GameLoop[] l = new GameLoop[1];
        MainGame game = MapTest.newGame(l);
        MapCanvas map = Resources.mainCanvas;
        City c = Resources.cities[map.cityIndex];
        // These values differ from the new-game state, so only a real round trip can bring them
        // back. 256 and 30000 need more than one byte.
        c.gold = 1234;
        c.food = 9999;
        c.flags = 0xABCDEF1;
        // The old reserveCount is the index to append at, and it is incremented afterwards.
        c.reserve = Resources.appendGeneral(c.reserve, c.reserveCount++, Resources.generals[228]);
        Resources.generals[7].experience = 30000;
        Resources.generals[8].experience = 256;
        General g = c.officers[0];
        // troopTotal rises by exactly the change in the officer's troops, so it stays the sum of
        // the garrison's troops.
        c.troopTotal += 16383 - g.troops;
        g.troops = 16383;
        Resources.alliances[Alliance.count++] = new Alliance();
        Resources.alliances[0].armyId = 3;
        Resources.alliances[0].turnsLeft = 40;
        Resources.turn = 5;
        Resources.year = 201;
        String saved = world();
        SaveScreen s = open(map, 6);
        // Two DOWN presses move the selection to slot 2.
        s.keyPressed(Phone.key(s, DOWN));
        s.keyPressed(Phone.key(s, DOWN));
        // the second FIRE shows the save picture; its paint (the display's) writes the slot
        s.keyPressed(Phone.key(s, FIRE));
        s.keyPressed(Phone.key(s, FIRE));
        Phone.waitFor(MapCanvas.class);
        // The header takes the player's name, Resources.year as its year and Resources.turn as its
        // month.
        assertEquals(game.playerTroop.name, Resources.saveSlots[2].name);
        assertEquals(201, Resources.saveSlots[2].year);
        assertEquals(5, Resources.saveSlots[2].month);
        // After the slot is cleared, painting again must leave it empty, which shows that only the
        // first paint after the confirmation writes.
        Resources.saveSlots[2] = new SaveSlot();
        Phone.paint(s);
        assertNull("a second paint saves again", Resources.saveSlots[2].name);

        // a restart: the headers come from the store; then 载入 slot 2 from the menu
        Resources.init();
        assertEquals(game.playerTroop.name, Resources.saveSlots[2].name);
        // initGame wipes the world, so the later world() comparison can pass only if the load
        // restored everything.
        Resources.initGame();
        Sango m = Phone.start();
        LoadGameCanvas load = new LoadGameCanvas(new MainMenuScreen(m), m);
        load.keyPressed(Phone.key(load, DOWN));
        load.keyPressed(Phone.key(load, DOWN));
        load.keyPressed(Phone.key(load, FIRE));
        load.keyPressed(Phone.key(load, FIRE));
        // Waits up to 5 s for the load to install a new MapCanvas that is in mode 1.
        for (int i = 0; i < 500 && (Resources.mainCanvas == map || Resources.mainCanvas.mode != 1); i++) {
            Thread.sleep(10);
        }
        MapCanvas loaded = Resources.mainCanvas;
        GameLoop loop = loaded.game.loop;
        try {
            assertEquals(1, loaded.mode);
            assertEquals(map.cityIndex, loaded.cityIndex);
            assertEquals(saved, world());
        } finally {
            // Stops the loaded game's loop and waits up to 2 s for its thread, even when an
            // assertion has failed.
            loop.quitRequested = true;
            loop.wakeWaiters();
            loop.join(2000);
        }
    }

    @Test
    public void loadDuringPlayWakesTheLoopForSlot() throws Exception {
        GameLoop[] l = new GameLoop[1];
        MapTest.newGame(l);
        MapCanvas map = Resources.mainCanvas;
        // A name is what makes slot 1 count as a saved game.
        Resources.saveSlots[1].name = "x";
        final GameLoop loop = l[0];
        // This thread blocks on the loop's monitor and can end only if the load notifies the loop;
        // the last assertion checks that it did.
        Thread t = new Thread() {
            public void run() {
                synchronized (loop) {
                    try {
                        loop.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        t.start();
        // Gives the thread time to enter wait before the load is chosen.
        Thread.sleep(100);
        SaveScreen s = open(map, 7);
        // One DOWN selects slot 1.
        s.keyPressed(Phone.key(s, DOWN));
        s.keyPressed(Phone.key(s, FIRE));
        s.keyPressed(Phone.key(s, FIRE));
        t.join(2000);
        Phone.paint(s);
        assertTrue(loop.abortRequested);
        assertEquals(1, loop.saveSlot);
        assertTrue(!t.isAlive());
    }

    @Test
    public void noSavesShowsNoRecordAndGoesBack() throws Exception {
        GameLoop[] l = new GameLoop[1];
        MapTest.newGame(l);
        MapCanvas map = Resources.mainCanvas;
        // All five slots are emptied, so the load has nothing to offer.
        for (int n = 0; n < 5; n++) {
            Resources.saveSlots[n] = new SaveSlot();
        }
        SaveScreen s = open(map, 7);
        MapTest.press(s, FIRE);
        Phone.waitFor(MapCanvas.class);
        assertEquals(2, map.mode);
        Sango m = Phone.start();
        MainMenuScreen menu = new MainMenuScreen(m);
        // With no saves, FIRE on the main menu's load screen returns to that same menu object.
        LoadGameCanvas load = new LoadGameCanvas(menu, m);
        Phone.paint(load);
        load.keyPressed(Phone.key(load, FIRE));
        assertEquals(menu, Phone.waitFor(MainMenuScreen.class));
    }
}
