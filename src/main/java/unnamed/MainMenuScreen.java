/*
 * Shows the title menu in two levels: state 0 is the start menu and state 1 the level menu, each
 * with a cursor on rows 1..3 held in selection. Up and down move the cursor, fire calls select,
 * and game key A steps back from the level menu. On the start menu, row 3 quits, row 1 opens the
 * level menu and row 2 shows a new LoadGameCanvas. Fire on any level-menu row switches the display
 * to Resources.lordSelect. The constructor also has Resources load the shared images and the force
 * data.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sango.Sango;

// 主菜单界面 - 显示游戏主菜单
public final class MainMenuScreen extends FullCanvas {

    public Sango midlet;
    // 当前菜单层级
    public byte state = 0;
    // 当前选中的菜单项
    public byte selection = 1;
    // 菜单背景图
    public Image levelBack;
    // 游戏标题图
    public Image title;

    public MainMenuScreen(Sango midlet) {
        super();
        this.midlet = midlet;
        this.levelBack = Resources.loadImage("/levelback33_111.png");
        this.title = Resources.loadImage("/start.png");
        Resources.loadCommonImages();
        Resources.loadForces();
    }

    public final void paint(Graphics graphics) {
        switch(this.state) {
            case 0:
                this.drawStartMenu(graphics);
                return;
            case 1:
                this.drawLevelMenu(graphics);
                break;
            default:
                break;
        }
    }

    public final void drawLevelMenu(Graphics graphics) {
        graphics.drawImage(this.levelBack, 11, 111, 20);
        // Level rows sit 18 pixels apart, so rows 1..3 put the cursor at y 119, 137 and 155.
        graphics.drawImage(Resources.cursor, 40, 101 + 18 * this.selection, 20);
    }

    public final void drawStartMenu(Graphics graphics) {
        graphics.drawImage(this.title, 0, 0, 20);
        // Start rows sit 15 pixels apart, at y 122, 137 and 152.
        graphics.drawImage(Resources.cursor, 35, 107 + 15 * this.selection, 20);
    }

    public final void keyPressed(int keyCode) {
        switch (this.getGameAction(keyCode)) {
            case 1:
                if (this.selection > 1) {
                    --this.selection;
                }
                break;
            case 6:
                if (this.selection < 3) {
                    ++this.selection;
                }
                break;
            case 8:
                this.select();
                break;
            case 9:
                // On the start menu, key A returns at once and skips the repaint.
                if (this.state == 1) {
                    this.state = 0;
                    break;
                }
                return;
            default:
                break;
        }

        this.repaint();
    }

    public final void select() {
        switch (this.state) {
            case 0:
                if (this.selection == 3) {
                    this.midlet.quit();
                } else if (this.selection == 1) {
                    ++this.state;
                } else if (this.selection == 2) {
                    LoadGameCanvas loadCanvas = new LoadGameCanvas(this, this.midlet);
                    Display.getDisplay(this.midlet).setCurrent(loadCanvas);
                }

                // The cursor goes back to row 1 after every start-menu choice, so the level menu
                // opens on its first row.
                this.selection = 1;
                return;
            case 1:
                // The chosen level row is not stored. State and cursor are reset, so coming back
                // here shows the title menu.
                Display.getDisplay(this.midlet).setCurrent(Resources.lordSelect);
                this.state = 0;
                this.selection = 1;
                System.gc();
                break;
            default:
                break;
        }
    }
}
