/*
 * Shows one general's avatar with a result message and reports the first key press to
 * MainGame.onResultClosed. If loadingPending is set, that press also makes the next paint draw
 * only the loading image.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 执行结果界面 - 显示武将头像和结果消息
 */
public final class ResultScreen extends FullCanvas {

    public MainGame game;
    // 是否已处理过按键
    public boolean handled = false;
    // 结果消息文本
    public String message = "";
    // 下次绘制时是否显示载入画面
    public boolean showLoading = false;
    // 按键后是否需要切换到载入画面
    public boolean loadingPending = false;
    // 显示结果的武将
    public General general;

    public ResultScreen(MainGame game) {
        super();
        this.game = game;
    }

    public final void paint(Graphics graphics) {
        this.drawScreen(graphics);
    }

    public final void keyPressed(int keyCode) {
        // handled is never cleared in this class, so only the first key press reaches the game.
        if (!this.handled) {
            this.handled = true;
            if (this.loadingPending) {
                this.loadingPending = false;
                this.showLoading = true;
                this.repaint();
            }

            this.game.onResultClosed();
        }

    }

    public final void drawScreen(Graphics graphics) {
        // 设置小号字体
        graphics.setFont(Font.getFont(64, 0, 8));
        graphics.setColor(16777215);
        // 需要时只画载入画面
        if (showLoading) {
            // The flag is cleared at once, so only one paint shows the loading image and later
            // paints draw the result again.
            showLoading = false;
            graphics.drawImage(Resources.loadingImage, 0, 0, 20);
            System.gc();
            return;
        }
        graphics.drawImage(Resources.resultBackground, 0, 0, 20);
        // The avatar image is loaded again on every paint, using the general's id.
        graphics.drawImage(Resources.loadImage("/avatar/" + this.general.id + ".png"), 48, 30, 20);
        Painter.drawText(graphics, this.message, (byte) 10, 10, 108);
        // 显示"执行结果"标题
        Painter.drawTitle(graphics, "执行结果");
    }
}
