/*
 * Starts the game. The first startApp call shows a LoadingCanvas, and the started flag keeps a
 * later resume after pauseApp from building it again. quit ends the MIDlet through destroyApp and
 * then notifyDestroyed.
 */
package sango;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.LoadingCanvas;

/**
 * The MIDlet: shows the loading screen once.
 */
public final class Sango extends MIDlet {
    public boolean started;

    public final void startApp() {
        if (!started) {
            started = true;
            Display.getDisplay(this).setCurrent(new LoadingCanvas(this));
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }

    public final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
