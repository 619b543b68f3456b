/*
 * Runs one duel between BattleFormulas.leftUnit (our side) and BattleFormulas.rightUnit as a state
 * machine that advances inside paint: each paint draws one frame, sleeps 20 ms and calls repaint
 * until the current step ends. keyPressed drives the six-command menu, and drawBattle carries out
 * the chosen command. Attacks go through playAttack, which uses side (1 approach, 2 strike, 3
 * return) to pick a movement or strike method. When a command ends the duel, resultState holds the
 * outcome; the next key press copies it into phase, and paint then reports it to battle, switches
 * the display to nextCanvas and calls battle.continueTurn.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 战争画布类
 */
public final class BattleCanvas3 extends FullCanvas {
	public BattleScene battle; //对战区域实例
	public BattleCanvas nextCanvas; //下一个画布
	public MIDlet midlet; //主程序实例
	public General commander; //将领实例
	public BattleFormulas combat = new BattleFormulas(); //战争实例
	/**
	 * Set true by beginDefeat when leftUnit dies, and also by the player's own surrender, the
	 * player's successful retreat and a successful enemy persuasion.
	 */
	public boolean playerSurrendered; //结果是否落在我方(左将)身上
	public String message = "请选择执行命令"; //战争文字提示
	public boolean showMenu = true; //显示命令菜单标记
	public boolean recruited; //招降提示标记
	public byte actionStep = 0; //行动步骤 0:我方行动 1:敌方行动
	/**
	 * Counts death frames 0..2 in drawResult and is not reset in this class.
	 */
	public byte animStep = 0; //动画步骤
	/**
	 * Frame counter shared by every movement and strike method; each one sets it back to 0 when
	 * its step completes, so the next step starts from frame 0.
	 */
	public byte animFrame = 0; //动画帧值
	public byte cursor = 0; //菜单按钮选定
	/**
	 * 0 when the enemy struck the fatal blow, 1 when the player did; drawResult shifts the left
	 * sprite by 30 and the right by 26 per unit, so with 1 the pair is drawn at 30 and 72, where a
	 * player strike left them.
	 */
	public byte sideIndex = 0; //战亡动画位置偏移
	/**
	 * Picked by combat.chooseStance at the end of the player's return walk; values 0-5 have the
	 * same meaning as the player's menu cursor.
	 */
	public byte enemyChoice = 0; //敌方行动选择
	public byte side = 1;  //攻击动作阶段 1:前进 2:攻击 3:返回
	public byte phase = 0; //行动阶段 0:战斗 1:战亡 2:投降 3:撤退
	/**
	 * keyPressed copies 1-3 straight into phase, so this numbering must match the cases in paint.
	 */
	public byte resultState = 0; //1:战亡 2:投降 3:撤退 100:行动失败提示
	public Image avatar; //将领头像

	/**
	 * 构造函数
	 */
	public BattleCanvas3(MIDlet midlet, BattleCanvas nextCanvas, BattleScene battle,
			General commander, General enemy) {
		this.midlet = midlet;
		this.nextCanvas = nextCanvas;
		this.battle = battle;
		this.commander = commander; //传入主将
		// initStats runs before the avatar lookup, which reads BattleFormulas.leftUnit.id.
		BattleFormulas.initStats(); //初始化战争数据
		avatar = Resources.loadImage("/avatar/" + BattleFormulas.leftUnit.id + ".png");
		Resources.music.playDuel();
	}

	/**
	 * 重画事件
	 */
	public final void paint(Graphics graphics) {
		// Phases 1-3 are entered only from keyPressed, after a result screen has been shown.
		switch (phase) {
		case 0: // 战斗进行中
			if (resultState > 0) // 有结果显示的状态
				drawResult(graphics); // 绘制结果精灵
			else
				drawBattle(graphics); // 绘制战斗精灵
			break;
		case 1: // 武将战亡
			// Left death reports 2 and right death 1; the surrender case below uses 4 for the left
			// side and 3 for the right.
			if (playerSurrendered) { // 左将战亡
				battle.duelResult = 2;
			} else { // 右将战亡
				battle.duelResult = 1;
			}
			Display.getDisplay(midlet).setCurrent(nextCanvas); // 切换到对战场景
			battle.continueTurn();
			break;
		case 2: // 武将投降
			if (playerSurrendered) { // 我方投降
				battle.duelResult = 4;
			} else { // 敌方投降
				battle.duelResult = 3;
			}
			Display.getDisplay(midlet).setCurrent(nextCanvas); // 切换到对战场景
			battle.continueTurn();
			break;
		case 3: // 武将撤退
			if (playerSurrendered) { // 玩家撤退成功
				battle.retreat(false);
			} else { // 敌方撤退成功
				battle.retreat(true);
			}
			Display.getDisplay(midlet).setCurrent(nextCanvas); // 切换到对战场景
			battle.continueTurn();
			break;
		}
	}

	/**
	 * 按键事件
	 */
	public final void keyPressed(int key) {
		// Any key dismisses a failure notice (100) and returns to drawBattle; for outcomes 1-3 any
		// key ends the duel by moving into that phase.
		if (resultState == 100) { // 选择未成功提示
			resultState = 0; // 切换为非结果状态
		} else if (resultState > 0) { // 有结果显示的状态
			phase = resultState; // 切换至结果阶段
		} else { // 其他状态
			switch (getGameAction(key)) { // 按键代码转换为游戏按键值
			case LEFT:
				// Cursor spans 0-5 over a 3x2 grid; drawBattle maps it with %3 and /3. It moves
				// only while the menu shows, so an action under way keeps its command.
				if (showMenu && cursor > 0) // 光标在0与最大值5之间
					cursor = (byte) (cursor - 1); // 移动光标
				break;
			case RIGHT:
				if (showMenu && cursor < 5) // 光标在0与最大值5之间
					cursor = (byte) (cursor + 1); // 移动光标
				break;
			case FIRE:
				// Returns before repaint, so when loyalty is exactly 100 the surrender command
				// does nothing and the screen stays as it is.
				if (cursor == 5 && commander.loyalty == 100) // 满足该条件时不可投降
					return; // 直接返回
				// Persuasion first shows a recruiting speech. resultState 2 together with
				// recruited makes drawResult draw one still frame, clear both flags, set cursor to
				// 3 and hide the menu. The next key press of any kind repaints and so runs the
				// persuasion roll in drawBattle.
				if (!recruited && showMenu && cursor == 3)
				{ // 招降
					resultState = 2; // 设置招降结果值
					recruited = true; // 招降提示标记
					message = "加入我军,一定不会埋没你的才能";
				} else { // 执行命令
					// Hiding the menu starts the command under cursor, because drawBattle acts on
					// it at every paint while actionStep is 0.
					showMenu = false; // 切换菜单状态
				}
			}
		}
		repaint(); // 请求重画
	}

	/**
	 * 绘制结果精灵 
	 */
	public final void drawResult(Graphics graphics) {
		// drawHud draws message before the branches below assign it, so new text appears from the
		// next frame on, which the death animation's repaint provides.
		drawHud(graphics); // 绘制界面元素
		if (resultState == 1) { // 武将战亡
			if (!playerSurrendered) { // 敌方战亡
				message = BattleFormulas.rightUnit.name + "战亡了."; // 设置提示文字
				// Plays rightDeath frames 0..2, one per paint and 20 ms apart, then holds frame 2
				// without asking for more repaints.
				if (animStep < 3) {
					graphics.drawImage(Resources.standing[0], 0 + 30 * sideIndex,
							70, Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(Resources.rightDeath[animStep], 46 + 26
							* sideIndex, 80, Graphics.TOP | Graphics.LEFT);
					animStep = (byte) (animStep + 1);
					try {
						Thread.sleep(20L);
					} catch (Exception e) {
					}
					repaint();
				} else {
					graphics.drawImage(Resources.standing[0], 0 + 30 * sideIndex,
							70, Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(Resources.rightDeath[2], 46 + 26 * sideIndex,
							80, Graphics.TOP | Graphics.LEFT);
				}
			} else { // 我方战亡
				message = BattleFormulas.leftUnit.name + "战亡了."; // 设置提示文字
				// Same three-frame sequence with leftDeath, while the right general stands.
				if (animStep < 3) {
					graphics.drawImage(Resources.leftDeath[animStep], 0 + 30
							* sideIndex, 80, Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(Resources.standing[1], 46 + 26 * sideIndex,
							70, Graphics.TOP | Graphics.LEFT);
					animStep = (byte) (animStep + 1);
					try {
						Thread.sleep(20L);
					} catch (Exception e) {
					}
					repaint();
				} else {
					graphics.drawImage(Resources.leftDeath[2], 0 + 30 * sideIndex,
							80, Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(Resources.standing[1], 46 + 26 * sideIndex,
							70, Graphics.TOP | Graphics.LEFT);
				}
			}
		} else { // 其他情况
			if (resultState == 2) { // 投降或招降
				// The recruiting speech is a single still frame: the state is reset here and no
				// repaint is requested, so the frame stays until a key is pressed.
				if (recruited) { // 招降提示标记
					graphics.drawImage(Resources.rightGeneral[0], 72, 60,
							Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(Resources.leftGeneral[0], 0, 60, Graphics.TOP
							| Graphics.LEFT);
					recruited = false; // 结束招降提示
					resultState = 0;
					cursor = 3;
					showMenu = false;
				} else {
					// In a real surrender, the surrendering general uses a surrender sprite (index
					// 0 left, 1 right) beside the other general's idle pose.
					if (!playerSurrendered) { // 右将投降
						graphics.drawImage(Resources.leftGeneral[0], 0, 60,
								Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(Resources.surrender[1], 72, 60,
								Graphics.TOP | Graphics.LEFT);
					} else {
						graphics.drawImage(Resources.surrender[0], 0, 60,
								Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(Resources.rightGeneral[0], 72, 60,
								Graphics.TOP | Graphics.LEFT);
					}
				}
			} else if (resultState == 3) {
				if (!playerSurrendered) {
					graphics.drawImage(Resources.leftGeneral[0], 0, 60, Graphics.TOP
							| Graphics.LEFT);
					graphics.drawImage(Resources.leftGeneral[0], 72, 60, Graphics.TOP
							| Graphics.LEFT);
				} else {
					graphics.drawImage(Resources.rightGeneral[0], 0, 60, Graphics.TOP
							| Graphics.LEFT);
					graphics.drawImage(Resources.rightGeneral[0], 72, 60, Graphics.TOP
							| Graphics.LEFT);
				}
			} else {
				// Any other value, such as the failure notice 100, shows both generals idle at x=0
				// and x=72.
				graphics.drawImage(Resources.leftGeneral[0], 0, 60, Graphics.TOP
						| Graphics.LEFT);
				graphics.drawImage(Resources.rightGeneral[0], 72, 60, Graphics.TOP
						| Graphics.LEFT);
			}
		}
	}

	/**
	 * 绘制战斗精灵
	 */
	public final void drawBattle(Graphics g) {
		drawHud(g); // 绘制界面元素
		// The cursor covers 0-5 in rows of three: cursor 4 gives x=1 and y=1, which places the
		// cursor image at (72, 135). Anchor 20 is TOP|LEFT.
		if (showMenu) { // 绘制方形菜单
			g.drawImage(Resources.leftGeneral[0], 0, 60, Graphics.TOP | Graphics.LEFT);
			g.drawImage(Resources.rightGeneral[0], 72, 60, Graphics.TOP | Graphics.LEFT);
			g.drawImage(Resources.commandPanel, 0, 106, Graphics.TOP | Graphics.LEFT);
			g.drawImage(avatar, 0, 106, 20);
			byte x = (byte) (cursor % 3);
			byte y = (byte) (cursor / 3);
			g.drawImage(Resources.cursorImage, 42 + 30 * x, 117 + 18 * y, 20);
		} else if (actionStep == 0) {
			// Player turn. drawBattle is entered again at every paint, and cursor stays fixed
			// while the menu is hidden, so each call continues the same command.
			switch (cursor) {
			case 0:
			case 1:
			case 2:
				message = "攻击敌方中...";
				// side (1-3) tells playAttack which leg of the attack to draw, and cursor also
				// serves as the strike type 0-2.
				playAttack(g, side, cursor, false);
				break;
			case 3: // 劝降
				// Success ends the duel with the enemy surrendering. Failure shows notice 100, and
				// once a key dismisses it, actionStep 1 hands the turn to the enemy.
				if (combat
						.rollHit(BattleFormulas.leftUnit,
								BattleFormulas.rightUnit)) {
					resultState = 2;
					playerSurrendered = false;
					message = "劝降成功!";
					repaint();
				} else {
					resultState = 100;
					message = "劝降失败!";
					actionStep = (byte) (actionStep + 1);
					repaint();
				}
				break;
			case 4: // 撤退
				if (combat.rollAdvantage(BattleFormulas.leftUnit,
						BattleFormulas.rightUnit)) {
					resultState = 3;
					playerSurrendered = true;
					message = "我方武将成功撤退了!";
				} else {
					resultState = 100;
					message = "撤退失败了...";
				}
				// actionStep also advances on success, but resultState 3 sends the next key press
				// into phase 3 first.
				actionStep = (byte) (actionStep + 1);
				repaint();
				break;
			case 5: // 投降
				// This case is reached only if keyPressed let the FIRE through, which means
				// commander.loyalty is not 100.
				resultState = 2;
				playerSurrendered = true;
				message = "我方投降!";
				repaint();
				break;
			}
		} else {
			// Enemy turn: enemyChoice has the same 0-5 meaning as the player's cursor, and its
			// attacks are drawn mirrored (transform true).
			switch (enemyChoice) {
			case 0:
			case 1:
			case 2:
				message = "敌方武将攻击中....";
				playAttack(g, side, enemyChoice, true);
				break;
			case 3:
				// A successful enemy persuasion makes the player's general surrender; on failure
				// the menu comes back at cursor 0 for the player's next turn.
				if (combat.rollHit(BattleFormulas.rightUnit,
						BattleFormulas.leftUnit)) {
					resultState = 2;
					playerSurrendered = true;
					message = "劝降成功!";
					repaint();
				} else {
					resultState = 100;
					message = "劝降失败!";
					cursor = 0;
					showMenu = true;
					actionStep = 0;
					repaint();
				}
				break;
			case 4:
				if (combat.rollAdvantage(BattleFormulas.rightUnit,
						BattleFormulas.leftUnit)) {
					resultState = 3;
					playerSurrendered = false;
					message = "敌方武将逃跑了!";
				} else {
					resultState = 100;
					message = "敌方逃跑失败!";
				}
				// Whether the retreat succeeds or fails, control returns to the player's menu; on
				// success, resultState 3 still ends the duel at the next key press.
				cursor = 0;
				showMenu = true;
				actionStep = 0;
				repaint();
				break;
			case 5:
				resultState = 2;
				playerSurrendered = false;
				message = "敌方武将投降了!";
				repaint();
			}
		}
	}

	/**
	 * 绘制界面元素
	 */
	public final void drawHud(Graphics g) {
		// Anchor 20 is TOP|LEFT, and message uses 17 (TOP|HCENTER), centred at x=66. Font 64, 0, 8
		// is proportional, plain and small.
		g.drawImage(Resources.battleBackground, 0, 0, 20);
		g.setColor(16777215);
		g.setFont(Font.getFont(64, 0, 8));
		g.drawString(BattleFormulas.leftUnit.name, 6, 3, 20);
		g.drawString(String.valueOf(BattleFormulas.leftUnit.hp), 43, 4, 20);
		g.drawString(BattleFormulas.rightUnit.name, 100, 3, 20);
		g.drawString(String.valueOf(BattleFormulas.rightUnit.hp), 75, 4, 20);
		g.drawString(message, 66, 160, 17);
		g.setColor(16275794);
		// HP bar: 100 steps are squeezed into about 66 pixels by i*2/3, and a step is coloured
		// when i < hp. With hp 45, steps 0..44 reach x=29 and the rest of the bar is drawn in the
		// plain colour; any hp of 100 or more fills the whole bar.
		for (byte i = 0; i < 100; i = (byte) (i + 1)) {
			if (i < BattleFormulas.leftUnit.hp) {
				g.setColor(16275794);
			} else {
				g.setColor(16777215);
			}
			g.drawLine(0 + i * 2 / 3, 23, 0 + i * 2 / 3, 28);
		}
		for (byte i = 0; i < 100; i++) {
			if (i < BattleFormulas.rightUnit.hp) {
				g.setColor(16275794);
			} else {
				g.setColor(16777215);
			}
			// The right bar mirrors the left one, growing leftward from x=132.
			g.drawLine(132 - i * 2 / 3, 23, 132 - i * 2 / 3, 28);
		}
	}

	/**
	 * 播放攻击动作
	 */
	public final void playAttack(Graphics t, int attacker, byte choice,
			boolean transform) {
		// On side 1 (approach) the player walks right through playAdvance(false) and the enemy
		// walks left through playWithdraw(true). Side 3 (return) swaps these: playWithdraw(false)
		// for the player and playAdvance(true) for the enemy.
		if (attacker == 1) {
			if (transform) {
				playWithdraw(t, transform);
			} else {
				playAdvance(t, transform);
			}
		} else if (attacker == 2) {
			// Strike types 0, 1 and 2 select the three strike methods; any other choice draws
			// nothing.
			switch (choice) {
			case 0:
				playSpearStrike(t, transform);
				break;
			case 1:
				playBowStrike(t, transform);
				break;
			case 2:
				playMeleeStrike(t, transform);
			}
		} else if (attacker == 3) {
			if (transform) {
				playAdvance(t, transform);
			} else {
				playWithdraw(t, transform);
			}
		}
	}

	/**
	 * 攻击方式2的动画及伤害结算, 伤害可能反噬攻击方
	 */
	public final void playMeleeStrike(Graphics g, boolean transform) {
		try {
			if (transform) {
				// The 11 frames play attack images 5..10 and then 0..4: frame 6 maps to animId 0
				// and frame 10 to animId 4.
				if (animFrame < 11) {
					byte animId = 0;
					if (animFrame < 6) {
						animId = (byte) (animFrame + 5);
					} else {
						animId = (byte) (animFrame - 6);
					}
					g.drawImage(Resources.leftGeneral[0], 0, 60,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Resources.rightAttack[animId], 46, 60,
							Graphics.TOP | Graphics.LEFT);
					Thread.sleep(20L);
					animFrame = (byte) (animFrame + 1);
				} else {
					// calcCriticalDamage can be negative; zero or negative damage goes to the
					// right attacker itself through rightUnit.hp + damage, and only positive
					// damage hits the left general.
					byte damage = combat.calcCriticalDamage(
							BattleFormulas.rightUnit, BattleFormulas.rightHpI,
							BattleFormulas.leftHpJ);
					if (damage > 0) {
						int hp = BattleFormulas.leftUnit.hp - damage;
						// Example: left hp 12 and damage 15 give -3, which is below 1, so hp is
						// clamped to 0 and beginDefeat records a left death with sideIndex 0.
						if (hp < 1) {
							BattleFormulas.leftUnit.hp = 0;
							beginDefeat(BattleFormulas.leftUnit, true, 0);
						} else {
							g.drawImage(Resources.leftGeneral[0], 0, 60,
									Graphics.TOP | Graphics.LEFT);
							g.drawImage(Resources.rightGeneral[0], 46, 60,
									Graphics.TOP | Graphics.LEFT);
							BattleFormulas.leftUnit.hp -= damage;
							// Only a hit that leaves the defender alive advances side to 3 (the
							// return); after a death side stays as it is and resultState 1 takes
							// over paint.
							side = (byte) (side + 1);
							animFrame = 0;
						}
					} else {
						int hp = BattleFormulas.rightUnit.hp + damage;
						if (hp < 1) {
							BattleFormulas.rightUnit.hp = 0;
							beginDefeat(BattleFormulas.rightUnit, false, 0);
						} else {
							g.drawImage(Resources.leftGeneral[0], 0, 60,
									Graphics.TOP | Graphics.LEFT);
							g.drawImage(Resources.rightGeneral[0], 46, 60,
									Graphics.TOP | Graphics.LEFT);
							BattleFormulas.rightUnit.hp += damage;
							side = (byte) (side + 1);
							animFrame = 0;
						}
					}
				}
			} else if (animFrame < 11) {
				byte animId = 0;
				if (animFrame < 6) {
					animId = (byte) (animFrame + 5);
				} else {
					animId = (byte) (animFrame - 6);
				}
				g.drawImage(Resources.rightGeneral[0], 72, 60,
						Graphics.TOP | Graphics.LEFT);
				g.drawImage(Resources.leftAttack[animId], 32, 60,
						Graphics.TOP | Graphics.LEFT);
				Thread.sleep(20L);
				animFrame = (byte) (animFrame + 1);
			} else {
				byte damage = combat.calcCriticalDamage(BattleFormulas.leftUnit,
						BattleFormulas.leftHpI, BattleFormulas.rightHpJ);
				// Mirror of the above for the player's strike: negative damage hurts the left
				// attacker, so left hp 20 with damage -7 leaves 13.
				if (damage < 0) {
					int hp = BattleFormulas.leftUnit.hp + damage;
					if (hp < 1) {
						BattleFormulas.leftUnit.hp = 0;
						beginDefeat(BattleFormulas.leftUnit, true, 1);
					} else {
						g.drawImage(Resources.leftGeneral[0], 30, 60,
								Graphics.TOP | Graphics.LEFT);
						g.drawImage(Resources.rightGeneral[0], 72, 60,
								Graphics.TOP | Graphics.LEFT);
						BattleFormulas.leftUnit.hp += damage;
						side = (byte) (side + 1);
						animFrame = 0;
					}
				} else {
					int hp = BattleFormulas.rightUnit.hp - damage;
					if (hp < 1) {
						BattleFormulas.rightUnit.hp = 0;
						beginDefeat(BattleFormulas.rightUnit, false, 1);
					} else {
						g.drawImage(Resources.leftGeneral[0], 30, 60,
								Graphics.TOP | Graphics.LEFT);
						g.drawImage(Resources.rightGeneral[0], 72, 60,
								Graphics.TOP | Graphics.LEFT);
						BattleFormulas.rightUnit.hp -= damage;
						side = (byte) (side + 1);
						animFrame = 0;
					}
				}
			}
		} catch (Exception localException) {
		}
		repaint();
	}

	/**
	 * 攻击方式1的动画及伤害结算
	 */
	public final void playBowStrike(Graphics g, boolean transform) {
		try {
			if (transform) {
				// Five frames show attack images 0..4, then calcRandomDamage is applied once to
				// the left general.
				if (animFrame < 5) {
					g.drawImage(Resources.leftGeneral[0], 0, 60,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Resources.rightAttack[animFrame], 46, 60,
							Graphics.TOP | Graphics.LEFT);
					Thread.sleep(20L);
					animFrame = (byte) (animFrame + 1);
				} else {
					byte damage = combat.calcRandomDamage(
							BattleFormulas.rightUnit, BattleFormulas.rightHpI,
							BattleFormulas.leftHpJ);
					int hp = BattleFormulas.leftUnit.hp - damage;
					if (hp < 1) {
						BattleFormulas.leftUnit.hp = 0;
						beginDefeat(BattleFormulas.leftUnit, true, 0);
					} else {
						g.drawImage(Resources.leftGeneral[0], 0, 60,
								Graphics.TOP | Graphics.LEFT);
						g.drawImage(Resources.rightGeneral[0], 46, 60,
								Graphics.TOP | Graphics.LEFT);
						BattleFormulas.leftUnit.hp -= damage;
						side = (byte) (side + 1);
						animFrame = 0;
					}
				}
			} else if (animFrame < 5) {
				g.drawImage(Resources.rightGeneral[0], 72, 60,
						Graphics.TOP | Graphics.LEFT);
				g.drawImage(Resources.leftAttack[animFrame], 32, 60,
						Graphics.TOP | Graphics.LEFT);
				Thread.sleep(20L);
				animFrame = (byte) (animFrame + 1);
			} else {
				// The player's bow strike applies calcRandomDamage to the right general only,
				// clamping at 0 on a kill.
				byte damage = combat.calcRandomDamage(BattleFormulas.leftUnit,
						BattleFormulas.leftHpI, BattleFormulas.rightHpJ);
				int hp = BattleFormulas.rightUnit.hp - damage;
				if (hp < 1) {
					BattleFormulas.rightUnit.hp = 0;
					beginDefeat(BattleFormulas.rightUnit, false, 1);
				} else {
					g.drawImage(Resources.leftGeneral[0], 30, 60,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Resources.rightGeneral[0], 72, 60,
							Graphics.TOP | Graphics.LEFT);
					BattleFormulas.rightUnit.hp -= damage;
					side = (byte) (side + 1);
					animFrame = 0;
				}
			}
		} catch (Exception localException) {
		}
		repaint();
	}

	/**
	 * 攻击方式0的动画及伤害结算
	 */
	public final void playSpearStrike(Graphics g, boolean transform) {
		try {
			if (transform) {
				byte temp = 0;
				if (animFrame < 3) {
					// The three frames use attack images 2..4, and odd images shift by 6 pixels:
					// image 3 is drawn at x=39 here and at x=36 for the player, while the others
					// are drawn at 45 and 30.
					temp = (byte) (animFrame + 2);
					g.drawImage(Resources.leftGeneral[0], 0, 60,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Resources.rightAttack[temp], 45 - 6 * (temp % 2), 60,
							Graphics.TOP | Graphics.LEFT);
					Thread.sleep(20L);
					animFrame = (byte) (animFrame + 1);
				} else {
					byte damage = combat.calcChipDamage(
							BattleFormulas.rightUnit, BattleFormulas.rightHpI,
							BattleFormulas.leftHpJ);
					int hp = BattleFormulas.leftUnit.hp - damage;
					if (hp < 1) {
						BattleFormulas.leftUnit.hp = 0;
						beginDefeat(BattleFormulas.leftUnit, true, 0);
					} else {
						g.drawImage(Resources.leftGeneral[0], 0, 60,
								Graphics.TOP | Graphics.LEFT);
						g.drawImage(Resources.rightGeneral[0], 46, 60,
								Graphics.TOP | Graphics.LEFT);
						BattleFormulas.leftUnit.hp -= damage;
						side = (byte) (side + 1);
						animFrame = 0;
					}
				}
			} else if (animFrame < 3) {
				byte temp = (byte) (animFrame + 2);
				g.drawImage(Resources.rightGeneral[0], 72, 60,
						Graphics.TOP | Graphics.LEFT);
				g.drawImage(Resources.leftAttack[temp], 30 + 6 * (temp % 2), 60,
						Graphics.TOP | Graphics.LEFT);
				Thread.sleep(20L);
				animFrame = (byte) (animFrame + 1);
			} else {
				// Player's strike type 0: calcChipDamage reduces the right general, and a fatal
				// hit records sideIndex 1.
				byte damage = combat.calcChipDamage(BattleFormulas.leftUnit,
						BattleFormulas.leftHpI, BattleFormulas.rightHpJ);
				int hp = BattleFormulas.rightUnit.hp - damage;
				if (hp < 1) {
					BattleFormulas.rightUnit.hp = 0;
					beginDefeat(BattleFormulas.rightUnit, false, 1);
				} else {
					g.drawImage(Resources.leftGeneral[0], 30, 60,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Resources.rightGeneral[0], 72, 60,
							Graphics.TOP | Graphics.LEFT);
					BattleFormulas.rightUnit.hp -= damage;
					side = (byte) (side + 1);
					animFrame = 0;
				}
			}
		} catch (Exception localException) {
		}
		repaint();
	}

	/**
	 * 我方前进或敌方返回的移动动画, 敌方返回后重新显示命令菜单
	 */
	public final void playAdvance(Graphics g, boolean transform) {
		try {
			if (transform) {
				// Enemy return: 19 frames move the sprite from x=41 to x=113 in 4-pixel steps,
				// alternating images 0 and 1.
				short x = (short) (41 + animFrame * 4);
				if (animFrame < 19) {
					g.drawImage(Resources.leftGeneral[0], 0, 60,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Resources.leftGeneral[animFrame % 2], x, 60,
							Graphics.TOP | Graphics.LEFT);
					Thread.sleep(20L);
					animFrame = (byte) (animFrame + 1);
				} else {
					// End of the enemy's turn: side and frame are reset and the menu reappears at
					// cursor 0 for the player.
					side = 1;
					animFrame = 0;
					g.drawImage(Resources.leftGeneral[0], 0, 60,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Resources.rightGeneral[0], 72, 60,
							Graphics.TOP | Graphics.LEFT);
					actionStep = 0;
					cursor = 0;
					showMenu = true;
					message = "请选择执行命令";
				}
				repaint();
			} else {
				// Player approach: x runs 0..72 over frames 0..18; at frame 19 the attacker rests
				// at x=44 and side moves to 2, the strike.
				short x = (short) (0 + animFrame * 4);
				if (animFrame < 19) {
					g.drawImage(Resources.rightGeneral[0], 72, 60,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Resources.leftGeneral[animFrame % 2], x, 60,
							Graphics.TOP | Graphics.LEFT);
					Thread.sleep(20L);
					animFrame = (byte) (animFrame + 1);
				} else {
					g.drawImage(Resources.rightGeneral[0], 72, 60,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Resources.leftGeneral[0], 44, 60,
							Graphics.TOP | Graphics.LEFT);
					side = (byte) (side + 1);
					animFrame = 0;
				}
				repaint();
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * 敌方前进或我方返回的移动动画, 我方返回后轮到敌方行动
	 */
	public final void playWithdraw(Graphics g, boolean transform) {
		try {
			if (transform) {
				// Enemy approach: x = 72 - 4*frame over frames 0..16 ends at 8; frame 17 parks the
				// enemy at x=46 and moves on to the strike.
				byte x = (byte) (72 - animFrame * 4);
				if (animFrame < 17) {
					g.drawImage(Resources.leftGeneral[0], 0, 60,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Resources.rightGeneral[animFrame % 2], x, 60,
							Graphics.TOP | Graphics.LEFT);
					Thread.sleep(20L);
					animFrame = (byte) (animFrame + 1);
				} else {
					side = (byte) (side + 1);
					animFrame = 0;
					g.drawImage(Resources.leftGeneral[0], 0, 60,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Resources.rightGeneral[0], 46, 60,
							Graphics.TOP | Graphics.LEFT);
				}
				repaint();
			} else {
				// Player return: 20 frames take x from 35 down to -41, which still fits in the
				// byte.
				byte x = (byte) (35 - animFrame * 4);
				if (animFrame < 20) {
					g.drawImage(Resources.rightGeneral[0], 72, 60,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Resources.rightGeneral[animFrame % 2], x, 60,
							Graphics.TOP | Graphics.LEFT);
					Thread.sleep(20L);
					animFrame = (byte) (animFrame + 1);
				} else {
					side = 1;
					animFrame = 0;
					g.drawImage(Resources.leftGeneral[0], 0, 60,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Resources.rightGeneral[0], 72, 60,
							Graphics.TOP | Graphics.LEFT);
					// End of the player's turn: actionStep 1 sends drawBattle to the enemy branch,
					// and chooseStance picks the command it will run.
					actionStep = (byte) (actionStep + 1);
					enemyChoice = combat.chooseStance(BattleFormulas.rightUnit,
							BattleFormulas.leftUnit);
				}
				repaint();
			}
		} catch (Exception localException) {
		}
	}
	
	/**
	 * 记录武将战亡结果
	 */
	public final void beginDefeat(General loser, boolean rightRetreated,
			int tag) {
		// resultState 1 sends paint to drawResult's death animation, and the next key press moves
		// to phase 1.
		resultState = 1;
		playerSurrendered = rightRetreated;
		// tag is 0 when called from an enemy strike and 1 when called from a player strike.
		sideIndex = (byte) tag;
	}
}
