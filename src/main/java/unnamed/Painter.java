/*
 * Draws the screen chrome shared by the screens onto a Graphics. drawFrame paints a double border
 * and a header bar naming one command from the group-by-item table. drawTitle draws a caption bar
 * at the bottom, and drawText wraps white body text. drawFrame restores the caller's colour and
 * font and drawTitle restores its colour, but drawText leaves white set. The three public string
 * arrays are filled by Resources.loadTexts.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 绘图工具 - frames, captions and wrapped text shared by the screens.
 */
public final class Painter {
    public static String strategies[];
    public static String enemyNames[];
    public static String enemyTitles[];

    // 命令组与命令 (drawFrame's header): group 0 军事, 1 内政, 2 人事, 3 外交, 4 商业, 5 系统
    private static final String commands[][] = {
        {"出征", "作战", "撤退", "输送"},
        {"征兵", "开垦", "赏赐", "治安"},
        {"搜索", "登用", "任命", "流放"},
        {"外交", "同盟", "劝降", "离间"},
        {"交易", "兵器", "村庄", "医馆"},
        {"存档", "读档", "设置", "结束"}
    };

    /**
     * A border round the 132x176 screen and a header bar naming the command.
     */
    public static final void drawFrame(Graphics g, byte group, byte item) {
        // Saved here and put back at the end, so the caller's colour and font survive the header
        // drawing.
        int color = g.getColor();
        Font font = g.getFont();
        g.setColor(0xC08040);
        g.drawRect(0, 0, 131, 175);
        g.drawRect(1, 1, 129, 173);
        g.setColor(0x402010);
        g.fillRect(2, 2, 128, 14);
        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // group and item index the table directly, so a group past 5 or an item past 3 throws
        // ArrayIndexOutOfBoundsException.
        g.drawString(commands[group][item], 66, 3, Graphics.TOP | Graphics.HCENTER);
        g.setColor(color);
        g.setFont(font);
    }

    /**
     * A one-line caption on a bar at the bottom of the screen.
     */
    public static final void drawTitle(Graphics g, String text) {
        int color = g.getColor();
        g.setColor(0x402010);
        g.fillRect(2, 159, 128, 15);
        g.setColor(0xFFFFFF);
        g.drawString(text, 66, 160, Graphics.TOP | Graphics.HCENTER);
        g.setColor(color);
    }

    /**
     * Body text in white from (x, y), perLine characters a line; a '\n' also breaks the line.
     */
    public static final void drawText(Graphics g, String text, byte perLine, int x, int y) {
        int height = g.getFont().getHeight();
        g.setColor(0xffffff);
        int from = 0;
        while (from < text.length()) {
            // perLine must be positive; with zero, to equals from and the loop never advances.
            int to = Math.min(text.length(), from + perLine);
            int newline = text.indexOf('\n', from);
            // Example: "ab\ncdef" with perLine 3 draws "ab", then skips the newline, then draws
            // "cde" and "f" on the next two lines.
            if (newline >= 0 && newline < to) {
                to = newline;
            }
            g.drawString(text.substring(from, to), x, y, Graphics.TOP | Graphics.LEFT);
            y += height;
            from = (to < text.length() && text.charAt(to) == '\n') ? to + 1 : to;
        }
    }
}
