/*
 * Shows the end-of-game screen: a board image, a win or defeat picture, and the player's name
 * followed by the matching message, all chosen once in the constructor.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResultCanvas extends FullCanvas {

    public byte outcome;//0 success, 1 failure
    public Image winOrDeadImage;
    public Image boardImage;
    public GameLoop loop;
    public String[] outcomeTexts = {// 胜利或失败提示信息
        " 经过多年征战,终于实现了宇内混一！当前统一度: 0 ",
        " 势力被消灭了,全国局势仍处于混乱之中..."
    };
    public String message;

    /**
     * Outcome 0 loads the win picture and the first text. Any other value loads the defeat picture
     * and uses the text at that index.
     */
    public ResultCanvas(GameLoop loop, byte result) {
        this.loop = loop;
        boardImage = Resources.loadImage("/eventBord.png");
        outcome = result;
        if (outcome == 0) {
            winOrDeadImage = Resources.loadImage("/win.png");
            message = loop.localPlayer.name + outcomeTexts[outcome];
        } else {
            winOrDeadImage = Resources.loadImage("/dead.png");
            message = loop.localPlayer.name + outcomeTexts[outcome];
        }

    }

    /**
     * Clears a 176 by 208 area to black before drawing, so nothing from the previous screen shows
     * through.
     */
    public void paint(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(boardImage, 66, 15, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(winOrDeadImage, 66, 24, Graphics.TOP | Graphics.HCENTER);
        Painter.drawText(graphics, message, (byte) 14, 10, 150);
    }

    public void keyPressed(int key) {
        // Any key only wakes threads waiting in the game loop. This screen does not switch
        // displays itself.
        loop.wakeWaiters();
    }
}
