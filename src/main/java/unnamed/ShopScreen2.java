/*
 * Trades gold for food or food for gold at a fixed rate: 3 gold buys 4 food (amount * 4 / 3) and 4
 * food buys 3 gold (3 * amount / 4). Fire walks through three steps: pick the mode, enter a
 * four-digit amount with the Resources.roller helpers, then answer yes or no. The screen works
 * either on a City set through setCity, when built from MainGame, or on a GameState's own gold and
 * food. Exits report to that owner, either as onTradeDone(0) or (1), or as GameState.state 14 or
 * 10 followed by refresh. limits holds the largest amount each mode accepts.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 商店交易界面 - 购买粮食 / 购买黄金
 */
public final class ShopScreen2 extends FullCanvas {
    public MainGame game;
    // 当前城市引用
    public City city = null;
    // 是否在确认购买状态
    public boolean confirming = false;
    // 当前选中的确认选项
    public byte option = 0;
    // 换算后得到的数量
    public int result;
    // 当前交易模式 0=购买粮食 1=购买黄金
    public byte mode = 0;
    // 数字缓冲区
    public byte[] digits = { 0, 0, 0, 0 };
    // 各模式允许的最大交易量
    public short[] limits = { 0, 0 };
    // 当前正在编辑的数字位索引
    public byte digit = 0;
    // 是否在模式选择界面
    public boolean choosingMode = true;
    // 是否显示数量为0的提示
    public boolean showError = false;
    // 屏幕是否活跃
    public boolean active = true;
    // 游戏状态引用
    public GameState state;
    // 是否由游戏状态打开
    public boolean fromGameState = false;

    public ShopScreen2(MainGame game) {
        super();
        this.game = game;
    }

    public ShopScreen2(GameState state) {
        super();
        this.state = state;
        this.fromGameState = true;
        this.initLimitsFromWorld();
    }

    public final void paint(Graphics graphics) {
        if (this.choosingMode) {
            this.drawModeSelect(graphics);
        } else {
            this.drawTrade(graphics);
        }
        Painter.drawFrame(graphics, (byte)4, (byte)0);
    }

    public final void keyPressed(int keyCode) {
        // After a trade, active is false, so every later key is ignored.
        if (!this.active) return;
        switch (this.getGameAction(keyCode)) {
            case 1:
                // Up and down change digits only during amount entry, not on the mode list or at
                // the yes/no step.
                if (!this.choosingMode && !this.confirming) {
                    Resources.roller.incrementCounter(this.digits, this.digit);
                    // 超过上限时撤销这次增加
                    if (Resources.roller.exceedsSum(this.limits[this.mode], this.digits)) {
                        Resources.roller.decrementCounter(this.digits, this.digit);
                    }
                }
                break;
            case 2:
                if (this.choosingMode) {
                    // With only two modes, left and right both toggle mode.
                    this.mode = (byte)(this.mode ^ 1);
                } else if (!this.confirming) {
                    // Left passes the digit index to roller.incrementLevel and right passes it to
                    // decrementLevel. Index 0 is drawn rightmost at x 48 and index 3 leftmost at x
                    // 27.
                    this.digit = Resources.roller.incrementLevel(this.digit);
                } else {
                    this.option = (byte)(this.option ^ 1);
                }
                break;
            case 5:
                if (this.choosingMode) {
                    this.mode = (byte)(this.mode ^ 1);
                } else if (!this.confirming) {
                    this.digit = Resources.roller.decrementLevel(this.digit);
                } else {
                    this.option = (byte)(this.option ^ 1);
                }
                break;
            case 6:
                if (!this.choosingMode && !this.confirming) {
                    Resources.roller.decrementCounter(this.digits, this.digit);
                }
                break;
            case 8:
                this.confirm();
                break;
            case 9:
                // Key A cancels from any step, reporting 1 or GameState state 10, the same as a no
                // answer.
                if (this.fromGameState) {
                    this.state.state = 10;
                    this.state.refresh();
                } else {
                    this.game.onTradeDone(1);
                }
                break;
        }
        this.repaint();
    }

    public final void confirm() {
        // Each fire press moves one step: from the mode list to amount entry, from amount entry to
        // the yes/no step, then the chosen answer is carried out.
        if (this.choosingMode) {
            this.choosingMode = false;
            return;
        }
        if (!this.confirming) {
            this.confirming = true;
            return;
        }
        if (this.confirming) {
            // Here fire only closes a shown zero-amount message and goes back to amount entry.
            if (this.showError) {
                this.showError = false;
                this.confirming = false;
                return;
            }
            if (this.option == 0) {
                short amount;
                // A zero amount makes no trade and shows the error instead.
                if ((amount = Resources.roller.decodeValue(this.digits)) == 0) {
                    this.showError = true;
                    return;
                }
                if (this.mode == 0) {
                    if (this.fromGameState) {
                        this.state.gold -= amount;
                        // Spending 300 gold gives 300 * 4 / 3 = 400 food. Spending 100 gold gives
                        // 133, with the remainder dropped.
                        this.result = amount * 4 / 3;
                        this.state.food += (short)this.result;
                    } else {
                        this.city.gold -= amount;
                        this.result = amount * 4 / 3;
                        this.city.food += (short)this.result;
                    }
                } else if (this.fromGameState) {
                    this.state.food -= amount;
                    // Multiplying before dividing keeps more of the value: 7 food gives 3 * 7 / 4
                    // = 5 gold, where dividing first would give 3.
                    this.result = 3 * amount / 4;
                    this.state.gold += (short)this.result;
                } else {
                    this.city.food -= amount;
                    this.result = 3 * amount / 4;
                    this.city.gold += (short)this.result;
                }
                // Clearing active before reporting keeps later key presses from applying the trade
                // again.
                this.active = false;
                if (this.fromGameState) {
                    this.state.state = 14;
                    this.state.refresh();
                } else {
                    this.game.onTradeDone(0);
                }
            } else {
                if (this.fromGameState) {
                    this.state.state = 10;
                    this.state.refresh();
                } else {
                    this.game.onTradeDone(1);
                }
            }
        }
    }

    public final void setCity(City city) {
        this.city = city;
        this.updateLimits();
    }

    public final void updateLimits() {
        // If converting all the gold would push food past 9999, the cap is the amount that just
        // fills food. Gold 3000 and food 8000 give 4000 + 8000 > 9999, so limits[0] = 1999 * 3 / 4
        // = 1499, which buys 1998 food for a total of 9998. Otherwise the cap is all the city's
        // gold. limits[1] does the same for gold bought with food.
        this.limits[0] = (short)(this.city.gold * 4 / 3 + this.city.food > 9999 ? (9999 - this.city.food) * 3 / 4 : this.city.gold);
        this.limits[1] = (short)(this.city.food * 3 / 4 + this.city.gold > 9999 ? (9999 - this.city.gold) * 4 / 3 : this.city.food);
    }

    public final void initLimitsFromWorld() {
        // Same caps as updateLimits, but taken from the GameState's stock and computed once when
        // this screen is built.
        this.limits[0] = (short)(this.state.gold * 4 / 3 + this.state.food > 9999 ? (9999 - this.state.food) * 3 / 4 : this.state.gold);
        this.limits[1] = (short)(this.state.food * 3 / 4 + this.state.gold > 9999 ? (9999 - this.state.gold) * 4 / 3 : this.state.food);
    }

    public final void drawTrade(Graphics graphics) {
        // result is recomputed from the digits on every paint, so the shown total follows each key
        // press.
        short amount = Resources.roller.decodeValue(this.digits);
        if (this.mode == 0) {
            this.result = amount * 4 / 3;
        } else {
            this.result = 3 * amount / 4;
        }
        graphics.drawImage(Resources.panelBackground, 0, 0, 20);
        Painter.drawTitle(graphics, "100米 可易 75金");
        graphics.drawImage(Resources.tradeIcons[this.mode + 1], 66, 51, 17);
        // The icons swap sides with mode. Mode 0 draws gold at x 18 and food at x 100; mode 1
        // draws food at x 20 and gold at x 98. Either way, the resource being spent sits on the
        // left.
        graphics.drawImage(Resources.foodIcons[1], 100 - 80 * this.mode, 89, 20);
        graphics.drawImage(Resources.tradeField, 19, 107, 20);
        graphics.drawImage(Resources.goldIcons[0], 18 + 80 * this.mode, 89, 20);
        graphics.setColor(16777215);
        graphics.setFont(Font.getFont(64, 0, 8));
        graphics.drawString(" = ", 62, 106, 20);
        graphics.drawString(String.valueOf(this.result), 100, 107, 20);
        for (byte index = 0; index < 4; ++index) {
            if (this.digit == index) {
                graphics.setColor(16275794);
            } else {
                graphics.setColor(16777215);
            }
            // Anchor 24 is TOP | RIGHT, so digits 0 to 3 end at x 48, 41, 34 and 27.
            graphics.drawString(String.valueOf(this.digits[index]), 48 - 7 * index, 108, 24);
        }
        graphics.drawImage(Resources.digitCursor, 41 - 7 * this.digit, 102, 20);
        if (this.showError) {
            this.drawErrorMessage(graphics);
        }
        if (this.confirming) {
            this.drawConfirmBox(graphics);
        }
    }

    public final void drawErrorMessage(Graphics graphics) {
        graphics.drawImage(Resources.dialogBox, 66, 50, 17);
        graphics.drawImage(Resources.okButton, 55, 100, 17);
        graphics.setColor(16777215);
        graphics.drawString("购买数量不能为0!", 66, 65, 17);
    }

    public final void drawConfirmBox(Graphics graphics) {
        // The cursor's x is 23 beside yes and 68 beside no.
        graphics.drawImage(Resources.cursor, 23 + 45 * this.option, 139, 20);
        graphics.drawImage(Resources.yesButton, 35, 134, 20);
        graphics.drawImage(Resources.noButton, 80, 134, 20);
    }

    public final void drawModeSelect(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.setFont(Font.getFont(64, 0, 8));
        graphics.drawImage(Resources.panelBackground, 0, 0, 20);
        graphics.drawImage(Resources.tradeIcons[1], 20, 71, 20);
        graphics.drawImage(Resources.tradeIcons[2], 80, 71, 20);
        graphics.drawImage(Resources.cursor, 15 + 60 * this.mode, 87, 20);
        if (this.mode == 0) {
            Painter.drawTitle(graphics, "购买粮食");
        } else {
            Painter.drawTitle(graphics, "购买黄金");
        }
    }
}
