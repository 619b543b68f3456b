/*
 * Lets the player pick one of up to six other armies. The constructor fills candidates, UP and
 * DOWN move the cursor, and the first FIRE opens a yes/no prompt that LEFT or RIGHT toggles. A
 * second FIRE passes the highlighted army to game.selectTroop with 0 for yes or 1 for no and sets
 * active to false, after which all keys are ignored. GAME_A passes the army with 1 straight away.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 势力选择画布
 *
 */
public final class PartySelectCanvas extends FullCanvas {
	public MainGame game; //游戏主程序实例
	public byte confirmChoice = 0; //选择确认
	public byte cursor = 0; //光标位置
	public boolean confirming = false; //确认标志位 true显示确认提示窗口
	public Army[] candidates = new Army[6]; //可用势力
	public byte count = 0; //可用势力数量
	public Image background; //背景图片
	public boolean active = true; //有效标志位

	public PartySelectCanvas(MainGame game) {
		this.game = game;
		loadCandidates(); // 读取势力信息到可用势力中
		background = Resources.loadImage("/tm_back.png");
	}

	public final void paint(Graphics g) {
		drawMenu(g);
	}

	public final void keyPressed(int key) {
		if (!active)
			return;
		switch (getGameAction(key)) {// 按键转换为游戏按键
		case UP:
			// The cursor is frozen while the prompt is open, and DOWN stops at count - 1.
			if ((!confirming) && (cursor > 0))
				cursor -= 1;
			break;
		case LEFT:
		case RIGHT:
			if (confirming)
				confirmChoice = (byte) (confirmChoice ^ 0x1);
			break;
		case DOWN:
			if ((!confirming) && (cursor < count - 1))
				cursor += 1;
			break;
		case FIRE:
			confirm();
			break;
		case GAME_A:
			game.selectTroop(candidates[cursor], 1);
		}
		repaint();
	}

	/**
	 * 确认按键事件处理
	 */
	public final void confirm() {
		if (confirming) {
			if (confirmChoice == 0) // 选择为是
				game.selectTroop(candidates[cursor], 0);
			else
				game.selectTroop(candidates[cursor], 1);
			active = false; // 窗口被销毁标记
			System.gc(); // 释放多余图片
		} else {
			confirming = true;
		}
	}

	/**
	 * 绘制菜单
	 */
	public final void drawMenu(Graphics g) {
		g.drawImage(background, 0, 0, 20);
		g.drawImage(Resources.listPanel, 0, 30, 20);
		// Rows are 16 pixels apart: cursor 2 puts the marker at y=68, beside the text at y=66.
		g.drawImage(Resources.cursorImage, 1, 36 + 16 * cursor, 20);
		Painter.drawFrame(g, (byte) 3, (byte) 0);
		Painter.drawTitle(g, "请选择势力进行操作");
		g.setFont(Font.getFont(64, 0, 8));
		for (byte i = 0; i < count; i++) {
			if (i == cursor)
				g.setColor(16275794);
			else
				g.setColor(16777215);
			g.drawString(candidates[i].name, 11, 34 + 16 * i,
					Graphics.TOP | Graphics.LEFT);
			g.drawString("未同盟", 75, 34 + 16 * i, Graphics.TOP | Graphics.HCENTER);
		}
		if (confirming)
			drawConfirm(g);
	}

	/**
	 * 绘制确认提示窗口
	 */
	public final void drawConfirm(Graphics g) {
		// Choice 0 puts the marker at x=25, before the yes button at 32; choice 1 puts it at x=70,
		// before the no button at 77.
		g.drawImage(Resources.cursorImage, 25 + 45 * confirmChoice, 139, 20);
		g.drawImage(Resources.yesButton, 32, 134, 20);
		g.drawImage(Resources.noButton, 77, 134, 20);
	}

	/**
	 * 判断势力是否已经同盟
	 * @param allied 待检查势力
	 * @param ally 玩家势力(未使用)
	 * @return boolean型结果
	 */
	public final boolean isAlreadyAllied(Army allied, Army ally) {
		// Only the first Alliance.count entries of Resources.alliances are checked.
		for (byte i = 0; i < Alliance.count; i++) {
			if (Resources.alliances[i].armyId == allied.armyId)
				return true;
		}
		return false;
	}

	/**
	 * 读取可用势力
	 */
	public final void loadCandidates() {
		// Troop 0 is never a candidate. candidates has 6 slots, so at most six of armies 1..7 may
		// pass this filter.
		for (byte i = 1; i < 8; i++) {
			if ((Resources.armies[i].armyId == game.playerTroop.armyId)
					|| (isAlreadyAllied(Resources.armies[i], game.playerTroop)))
				continue;
			// The post-increment stores into the next free slot, so candidates keep the armies'
			// order.
			candidates[(count++)] = Resources.armies[i];
		}
	}
}
