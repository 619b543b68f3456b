/*
 * Runs the game MIDlet once, inside MicroEmulator's headless device, and gives the tests small
 * helpers for it. start launches the emulator on first use and keeps the MIDlet in a shared
 * static, so current, waitFor and newGame all reach the same instance. A test that ends the MIDlet
 * must clear midlet so that the next start launches a fresh one. paint draws a canvas off screen,
 * and key turns a game action into the device's key code.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import sango.Sango;

/**
 * Test helper: the game in MicroEmulator's headless device, in this JVM (one MIDlet for all tests).
 */
public final class Phone {
    public static Sango midlet;

    /**
     * Synchronized so that two callers cannot both see null and launch the emulator twice. The
     * arguments keep the record stores in memory.
     */
    public static synchronized Sango start() {
        if (midlet == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "sango.Sango"});
            midlet = (Sango) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /**
     * The started MIDlet with its resources loaded (as the loading screen's key does) and a new world.
     */
    public static Sango newGame() {
        Sango m = start();
        // Resources load only once per JVM, but initGame always runs, so every caller gets a
        // freshly built world.
        if (Resources.storage == null) {
            new LoadingCanvas(m).loadResources();
        }
        Resources.initGame();
        return m;
    }

    public static Displayable current() {
        return Display.getDisplay(start()).getCurrent();
    }

    /**
     * Waits up to 5 s until the display shows an instance of type, and returns it.
     */
    public static Displayable waitFor(Class type) throws InterruptedException {
        // 500 polls of 10 ms give the 5 s limit.
        for (int i = 0; i < 500; i++) {
            Displayable d = current();
            if (type.isInstance(d)) {
                return d;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not shown: " + type.getName() + ", showing " + current());
    }

    public static Image paint(Canvas c) throws Exception {
        Image image = Image.createImage(176, 220);
        // getMethod finds only public methods, so this works for canvas classes that declare paint
        // public. The 176x220 image stands in for the screen.
        c.getClass().getMethod("paint", new Class[] {Graphics.class}).invoke(c, new Object[] {image.getGraphics()});
        return image;
    }

    /**
     * Key code for a game action: 1 UP, 2 LEFT, 5 RIGHT, 6 DOWN, 8 FIRE, 9 GAME_A.
     */
    public static int key(Canvas c, int action) {
        return c.getKeyCode(action);
    }
}
