/*
 * Walks the start screens using the shared MIDlet from Phone. startToMenu paints the loading
 * screen and presses FIRE, which loads the resources and shows Resources.mainMenu. The tests then
 * drive the menus with key presses and poll the display. thirdRowQuits ends the MIDlet and clears
 * Phone.midlet, leaving a new MIDlet on the loading screen for the tests that follow.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import sango.Sango;

/**
 * Start: loading screen, main menu, level menu, lord selection and back; quit from the main menu.
 */
public class StartTest {

    static void waitUntilShown(Displayable d) throws InterruptedException {
        // Polls every 10 ms for up to 5 s, then asserts identity, so a timeout fails with both
        // screens named.
        for (int i = 0; i < 500 && Phone.current() != d; i++) {
            Thread.sleep(10);
        }
        assertSame(d, Phone.current());
    }

    static MainMenuScreen startToMenu(Sango midlet) throws Exception {
        LoadingCanvas loading = new LoadingCanvas(midlet);
        Phone.paint(loading);
        loading.keyPressed(Phone.key(loading, Canvas.FIRE));
        MainMenuScreen menu = Resources.mainMenu;
        waitUntilShown(menu);
        Phone.paint(menu);
        return menu;
    }

    @Test
    public void newGameLeadsToLordSelectionAndBack() throws Exception {
        MainMenuScreen menu = startToMenu(Phone.start());
        // FIRE on the first row puts the menu in state 1; DOWN and FIRE there open the lord
        // selection.
        menu.keyPressed(Phone.key(menu, Canvas.FIRE));
        assertEquals(1, menu.state);
        Phone.paint(menu);
        menu.keyPressed(Phone.key(menu, Canvas.DOWN));
        menu.keyPressed(Phone.key(menu, Canvas.FIRE));
        LordSelectScreen lords = Resources.lordSelect;
        waitUntilShown(lords);
        // the 7 forces: each lord rules his army and its cities
        for (byte b = 1; b < 8; b++) {
            Army a = Resources.armies[b];
            General lord = Resources.generals[a.leaderId];
            assertEquals(b, a.armyId);
            assertEquals(lord.name, a.name);
            assertEquals(100, lord.loyalty);
            assertTrue(a.cityCount > 0);
            boolean governs = false;
            for (int i = 0; i < a.cityCount; i++) {
                // A lord governs a city when he is its officer 0 and matches its governorId.
                governs |= a.cities[i].officers[0] == lord && a.cities[i].governorId == lord.id;
            }
            assertTrue(governs);
            // One DOWN per army, so after seven presses selected is 7.
            lords.keyPressed(Phone.key(lords, Canvas.DOWN));
            Phone.paint(lords);
        }
        assertEquals(7, lords.selected);
        // RIGHT then FIRE goes back to the main menu. The menu returns to state 0, and selected
        // resets to 1 with no lord chosen.
        lords.keyPressed(Phone.key(lords, Canvas.RIGHT));
        lords.keyPressed(Phone.key(lords, Canvas.FIRE));
        waitUntilShown(menu);
        assertEquals(0, menu.state);
        assertEquals(1, lords.selected);
        assertNull(lords.chosen);
    }

    @Test
    public void thirdRowQuits() throws Exception {
        Sango midlet = Phone.start();
        MainMenuScreen menu = startToMenu(midlet);
        menu.keyPressed(Phone.key(menu, Canvas.DOWN));
        menu.keyPressed(Phone.key(menu, Canvas.DOWN));
        menu.keyPressed(Phone.key(menu, Canvas.FIRE));
        // After the quit, the emulator holds no context for the MIDlet.
        assertNull(MIDletBridge.getMIDletContext(midlet));
        // a fresh MIDlet, which starts on the loading screen, for the tests that follow
        Phone.midlet = null;
        Phone.waitFor(LoadingCanvas.class);
    }

    @Test
    public void saveHeadersComeFromTheRecordStores() throws Exception {
        startToMenu(Phone.start());
        // Store record3 feeds save slot 3. Its first record is seven zero bytes, and records 3 and
        // 4 are empty.
        RecordStore rs = RecordStore.openRecordStore("record3", true);
        rs.addRecord(new byte[7], 0, 7);
        // player seat 2, month 5, year 200 = 1 << 7 | 72
        rs.addRecord(new byte[] {2, 0, 0, 5, 72, 1, 0}, 0, 7);
        rs.addRecord(new byte[0], 0, 0);
        rs.addRecord(new byte[0], 0, 0);
        // seat 2's lord: general 130 = 1 << 7 | 2
        rs.addRecord(new byte[] {1, 0, 2, 1}, 0, 4);
        rs.closeRecordStore();
        Resources.init();
        // Deleted right after init reads it, so the store does not remain for later loads.
        RecordStore.deleteRecordStore("record3");
        assertEquals(Resources.generals[130].name, Resources.saveSlots[3].name);
        assertEquals(200, Resources.saveSlots[3].year);
        assertEquals(5, Resources.saveSlots[3].month);
        assertNull(Resources.saveSlots[0].name);
    }

    @Test
    public void newGameRebuildsTheWorld() throws Exception {
        startToMenu(Phone.start());
        Army first = Resources.armies[1];
        City c = first.cities[0];
        General g = c.officers[0];
        short gold = c.gold;
        byte attack = g.attack;
        // Corrupts a city, its governor, the army and the global counters.
        c.ownerId = 0;
        c.gold = 1;
        c.garrisonCount = 0;
        first.cityCount = 0;
        first.armyId = 0;
        g.attack = 1;
        g.troops = 0;
        Resources.turn = 9;
        Resources.flags = 15;
        Alliance.count = 2;
        Resources.initGame();
        // initGame reuses the same Army, City and General objects and restores their starting
        // values.
        assertSame(first, Resources.armies[1]);
        assertEquals(1, first.armyId);
        assertSame(c, first.cities[0]);
        assertEquals(first.leaderId, c.ownerId);
        assertEquals(gold, c.gold);
        assertSame(g, c.officers[0]);
        assertEquals(attack, g.attack);
        int total = 0;
        // troopTotal must equal the sum of the garrison's troops.
        for (int i = 0; i < c.garrisonCount; i++) {
            total += c.officers[i].troops;
        }
        assertEquals(total, c.troopTotal);
        assertEquals(1, Resources.turn);
        assertEquals(0, Resources.flags);
        assertEquals(0, Alliance.count);
    }
}
