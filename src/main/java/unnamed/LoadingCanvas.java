package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sango.Sango;

/**
 * Full-screen loader that initializes all assets before handing off to the menu.
 */
public final class LoadingCanvas extends FullCanvas {

	public Image adImage;
    /**
     * Only the first key press loads and switches; later presses return at once.
     */
    public boolean firstKey = true;
    public Sango midlet;

    public LoadingCanvas(Sango midlet) {
        this.midlet = midlet;
        // Load splash ad art used by the loading screen.
        adImage = Resources.loadImage("/loading_ad.png");
    }

    /**
     * Load all static resources and build menu screens.
     */
    public void loadResources() {
        // Reading assets
        Resources.loadImages();
        Resources.loadMaps();
        Resources.loadTexts();
        Resources.loadTables();
        Resources.loadSounds();
        // Instantiate menu screens after assets are prepared.
        Resources.mainMenu = new MainMenuScreen(midlet);
        Resources.lordSelect = new LordSelectScreen(midlet);

        // Basic initializations
        Resources.init();
    }

    public void paint(Graphics graphics) {
        graphics.drawImage(adImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xF85952);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
        graphics.drawString("X65版 V 1.01", 0, 160, Graphics.TOP | Graphics.LEFT);
    }

    public void keyPressed(int keyCode) {//进入主菜单
        if (! firstKey) {
            return;
        }
        // On first input, load assets and switch to the main menu.
        loadResources();
        // Drops the splash image before collecting, so its memory can be reclaimed once the menu
        // shows.
        adImage = null;
        Display.getDisplay(midlet).setCurrent(Resources.mainMenu);
        firstKey = false;
        System.gc();
        // Start menu music after screen switch.
        Resources.music.play(Resources.music.menuTrack);
        Resources.music.init();
    }
}
