/*
 * Lets the player pick one of the seven armies in Resources.armies[1..7] and then starts the game.
 * In state 0, paint draws the army list with the highlighted lord's portrait and stats. Up and
 * down move selected, left and right flip option between confirm (0) and back (1), and fire calls
 * select. Confirming stores the army in chosen and sets state 1, whose paint shows the loading
 * image, moves to state 2 and repaints; the state-2 paint then runs startGame. Going back shows
 * the main menu and resets all three state fields.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sango.Sango;

/**
 * 选择玩家可操作的势力 - 主公选择界面
 */
public final class LordSelectScreen extends FullCanvas {
    public Sango midlet;
    // 当前界面状态
    public byte state = 0;
    // 当前高亮的势力（1-7）
    public byte selected = 1;
    // 当前选中的确认/返回选项
    public byte option = 0;
    // 选定的势力
    public Army chosen;
    // 背景图
    public Image background;
    // 装饰边框图
    public Image border;
    // 各势力头像
    public Image[] avatars;

    public LordSelectScreen(Sango midlet) {
        super();
        this.midlet = midlet;
        this.background = Resources.loadImage("/back.png");
        this.border = Resources.loadImage("/bord.png");
        // 加载各势力头像
        this.avatars = new Image[7];

        // avatars[i] belongs to armies[i + 1], so drawSelection reads avatars[selected - 1].
        for(byte index = 0; index < 7; ++index) {
            this.avatars[index] = Resources.loadImage("/avatar/" + Resources.armies[index + 1].leaderId + ".png");
        }

    }

    public final void paint(Graphics graphics) {
        switch (this.state) {
            case 0:
                // 绘制势力选择界面
                this.drawSelection(graphics);
                return;
            case 1:
                // 绘制过场
                this.drawLoading(graphics);
                return;
            case 2:
                this.startGame();
                break;
            default:
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        // Game actions follow the Canvas constants: 1 UP, 2 LEFT, 5 RIGHT, 6 DOWN, 8 FIRE, 9
        // GAME_A. GAME_A and any other key only repaint.
        switch (this.getGameAction(keyCode)) {
            case 1:
                // selected stays within 1..7, matching armies 1..7.
                if (this.selected > 1) {
                    --this.selected;
                }
                break;
            case 2:
            case 5:
                // option only ever holds 0 or 1, so XOR with 1 toggles between confirm and back.
                this.option ^= 1;
                break;
            case 6:
                if (this.selected < 7) {
                    ++this.selected;
                }
                break;
            case 8:
                this.select();
                break;
            case 9:
            default:
                break;
        }

        this.repaint();
    }

    /**
     * The border's y is 15 * selected + 9, so army 1 gets 24 and army 7 gets 114. That is one
     * 15-pixel step per list row, the same step the loop below uses.
     */
    public final void drawSelection(Graphics graphics) {
        // 设置颜色白色
        graphics.setColor(16777215);
        // 设置小号字体
        graphics.setFont(Font.getFont(64, 0, 8));
        // 绘制背景图
        graphics.drawImage(this.background, 0, 0, 20);
        // 绘制边框
        graphics.drawImage(this.border, 5, 15 * this.selected + 9, 20);
        // 绘制提示文字
        graphics.drawString("请选择君主", 88, 192, 17);

        byte index;
        // 绘制势力列表
        for(index = 1; index < 8; ++index) {
            graphics.drawString(Resources.armies[index].name, -96, 10 + 15 * index, 20);
            graphics.drawImage(Resources.forceIcons[index], 7, 13 + 15 * index, 20);
            graphics.drawString(" = " + Resources.armies[index].cityCount, 15, 11 + 15 * index, 20);
        }

        // 绘制选中势力头像
        graphics.drawImage(this.avatars[this.selected - 1], 51, 28, 20);
        // The stats come from the general whose id is the army's leaderId, the same id that named
        // the avatar file in the constructor.
        General lord = Resources.generals[Resources.armies[this.selected].leaderId];
        // 绘制君主的名字和属性
        graphics.drawString(lord.name, 100, 34, 20);
        graphics.drawString(String.valueOf(lord.attack), 68, 84, 20);
        graphics.drawString(String.valueOf(lord.command), 115, 84, 20);
        graphics.drawString(String.valueOf(lord.hp), 68, 101, 20);
        graphics.drawString(String.valueOf(lord.intelligence), 115, 101, 20);
        graphics.drawString(String.valueOf(lord.troops), 68, 118, 20);
        // Experience is shown divided by 100, so 2500 appears as 25.
        graphics.drawString(String.valueOf(lord.experience / 100), 115, 118, 20);
        graphics.drawString(Resources.getEquipment(lord.weaponId).name, 68, 131, 20);
        graphics.drawString(Resources.getEquipment(lord.armorId).name, 115, 131, 20);
        // The cursor's x is 20 under confirm and 68 under back.
        graphics.drawImage(Resources.cursor, 20 + this.option * 48, 161, 20);

    }

    public final void drawLoading(Graphics graphics) {
        graphics.drawImage(Resources.loadingImage, 0, 0, 20);
        graphics.setFont(Font.getFont(64, 0, 8));
        graphics.setColor(16777215);
        // Moving to state 2 and repainting lets the loading image appear for one frame before the
        // next paint runs the heavy setup in startGame.
        ++this.state;
        this.repaint();
    }

    public final void startGame() {
        Resources.storage.recordStore.close();
        Resources.initGame();
        // The game loop takes the army that select stored, and chosen is always set before state
        // can reach 2.
        new GameLoop(this.midlet, this.chosen).start();
        // Clears the Resources references to this screen and the main menu before asking for
        // garbage collection.
        Resources.lordSelect = null;
        Resources.mainMenu = null;
        System.gc();
    }

    public final void select() {
        if (this.option == 0) {
            this.chosen = Resources.armies[this.selected];
            ++this.state;
        } else {
            Display.getDisplay(this.midlet).setCurrent(Resources.mainMenu);
            // Resetting here means the next visit starts on army 1 with the cursor under confirm.
            this.state = 0;
            this.selected = 1;
            this.option = 0;
        }

    }
}
