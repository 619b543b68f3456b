package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import sango.Sango;

/**
 * Test helper: the game in MicroEmulator's headless device, in this JVM.
 */
public final class Phone {
    public static Sango midlet;

    public static synchronized Sango start() {
        if (midlet == null) {
            Headless.main(new String[] {"--appclassloader", "system", "sango.Sango"});
            midlet = (Sango) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    public static Displayable current() {
        return Display.getDisplay(start()).getCurrent();
    }

    public static void paint(javax.microedition.lcdui.Canvas c) throws Exception {
        Image image = Image.createImage(176, 220);
        c.getClass().getMethod("paint", new Class[] {javax.microedition.lcdui.Graphics.class}).invoke(c, new Object[] {image.getGraphics()});
    }
}
