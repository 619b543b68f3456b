package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 绘图工具 - frames, captions and wrapped text shared by the screens.
 */
public final class Painter {
    public static String strategies[];
    public static String enemyNames[];
    public static String enemyTitles[];

    public static final void drawFrame(Graphics g, byte group, byte item) {
    }

    public static final void drawTitle(Graphics g, String text) {
    }

    public static final void drawText(Graphics g, String text, byte perLine, int x, int y) {
    }
}
