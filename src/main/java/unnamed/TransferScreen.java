/*
 * Moves gold, food and treasure from a source city to a target city. Rows 0 to 2 hold the three
 * amounts and row 3 is the yes/no step. Outside editing, up and down change row and fire toggles
 * editing of the current row; while editing, up and down change the selected digit and left and
 * right move between digit places. One digits buffer serves every row: changing row or starting an
 * edit loads it from amounts through roller.encodeValue, and ending an edit saves it back with
 * decodeValue. Yes with any amount above zero applies the transfer and reports onTransferDone(0);
 * no or key A reports 1.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 输送界面 - 在两个城市之间输送金子、粮食和宝物
 */
public final class TransferScreen extends FullCanvas {

    public MainGame game;
    // 源城市（出发城市）
    public City source = null;
    // 目标城市（到达城市）
    public City target = null;
    // 当前选中的行（0=金子 1=粮食 2=宝 3=确认）
    public byte row = 0;
    // 当前选中的数字位（0-3，对应个/十/百/千位）
    public byte digit = 0;
    // 是否停在确认行
    public boolean confirming = false;
    // 当前编辑数量的数字缓冲区
    public byte[] digits = { 0, 0, 0, 0 };
    // 各行的输送数量
    public short[] amounts = { 0, 0, 0 };
    // 各行允许的最大输送量
    public short[] limits = { 0, 0, 0 };
    // 当前选中的确认选项
    public byte option = 0;
    // 当前是否在修改模式
    public boolean editing = false;
    // 是否显示数量为空的提示
    public boolean showError = false;
    // 屏幕是否活跃
    public boolean active = true;

    public final void keyPressed(int keyCode) {
        if (!this.active) {
            return;
        } else if (this.showError) {
            this.showError = false;
            this.confirming = false;
            this.row = 0;
            this.repaint();
        } else {
            switch (this.getGameAction(keyCode)) {
                case 1:
                    this.onUp();
                    break;
                case 2:
                    this.onLeft();
                    break;
                case 5:
                    this.onRight();
                    break;
                case 6:
                    this.onDown();
                    break;
                case 8:
                    if (this.active) {
                        this.onFire();
                        break;
                    }
                    return;
                case 9:
                    // Key A cancels from any row, even in the middle of an edit.
                    this.game.onTransferDone(1);
            }

            this.repaint();
        }
    }

    public TransferScreen(MainGame game) {
        super();
        this.game = game;
    }

    public final void setCities(City source, City target) {
        this.source = source;
        this.target = target;
        // The limits use both cities' stock at the moment they are set.
        this.updateLimits();
        new StringBuffer().append("城内金子:").append(this.source.gold).append(" 粮食:")
                .append(this.source.food).append(" 宝:").append(this.source.treasure);
    }

    public final void paint(Graphics graphics) {
        this.drawScreen(graphics);
    }

    public final void drawScreen(Graphics graphics) {
        graphics.drawImage(Resources.panelBackground, 0, 0, 20);
        graphics.setColor(16777215);
        graphics.setFont(Font.getFont(64, 0, 8));
        Painter.drawFrame(graphics, (byte) 0, (byte) 3);
        this.drawRows(graphics);
        // The live digit buffer is drawn only on the current row, at y 59 + 25 * row. The other
        // rows show their saved amounts from drawRows.
        if (!this.confirming) {
            for (byte index = 0; index < 4; ++index) {
                if (this.digit == index && this.editing) {
                    graphics.setColor(16275794);
                } else {
                    graphics.setColor(16777215);
                }

                // Index 0 is drawn at x 95 and index 3 at x 74, so a higher digit index sits
                // further left.
                graphics.drawString(String.valueOf(this.digits[index]), 95 - 7 * index, 59 + this.row * 25, 20);
            }

            if (this.editing) {
                graphics.drawImage(Resources.digitCursor, 94 - 7 * this.digit, 53 + this.row * 25, 20);
            }
        }

        if (this.showError) {
            this.drawErrorMessage(graphics);
        }

        if (this.confirming) {
            this.drawConfirmBox(graphics);
        }

    }

    public final void drawErrorMessage(Graphics graphics) {
        graphics.drawImage(Resources.dialogBox, 66, 30, 17);
        graphics.drawImage(Resources.okButton, 55, 80, 17);
        graphics.setColor(16777215);
        graphics.drawString("输送数量不能全为空!", 66, 45, 17);
    }

    public final void updateLimits() {
        // Each cap keeps the target at or below its maximum. Source gold 5000 and target gold 6000
        // sum past 9999, so limits[0] = 3999; treasure uses 99 the same way. If the sum fits, the
        // whole source stock may be sent.
        this.limits[0] = (short) (this.source.gold + this.target.gold > 9999 ? 9999 - this.target.gold : this.source.gold);
        this.limits[1] = (short) (this.source.food + this.target.food > 9999 ? 9999 - this.target.food : this.source.food);
        this.limits[2] = (short) (this.source.treasure + this.target.treasure > 99 ? 99 - this.target.treasure : this.source.treasure);
    }

    public final void drawRows(Graphics graphics) {
        graphics.drawImage(Resources.numberField, 60, 57, 20);
        graphics.drawImage(Resources.numberField, 60, 82, 20);
        graphics.drawImage(Resources.numberField, 60, 107, 20);
        // The current row's saved number is left out because drawScreen draws the digit buffer in
        // its place. On row 3, all three saved amounts are shown.
        if (this.row == 0) {
            graphics.drawImage(Resources.goldIcons[0], 30, 55, 17);
            graphics.drawImage(Resources.foodIcons[0], 30, 80, 17);
            graphics.drawImage(Resources.treasureIcons[0], 30, 105, 17);
            graphics.drawString(String.valueOf(this.amounts[1]), 90, 84, 17);
            graphics.drawString(String.valueOf(this.amounts[2]), 90, 109, 17);
        } else if (this.row == 1) {
            graphics.drawImage(Resources.goldIcons[1], 30, 55, 17);
            graphics.drawImage(Resources.foodIcons[1], 30, 80, 17);
            graphics.drawImage(Resources.treasureIcons[0], 30, 105, 17);
            graphics.drawString(String.valueOf(this.amounts[0]), 90, 59, 17);
            graphics.drawString(String.valueOf(this.amounts[2]), 90, 109, 17);
        } else if (this.row == 2) {
            graphics.drawImage(Resources.goldIcons[1], 30, 55, 17);
            graphics.drawImage(Resources.foodIcons[0], 30, 80, 17);
            graphics.drawImage(Resources.treasureIcons[1], 30, 105, 17);
            graphics.drawString(String.valueOf(this.amounts[0]), 90, 59, 17);
            graphics.drawString(String.valueOf(this.amounts[1]), 90, 84, 17);
        } else {
            graphics.drawImage(Resources.goldIcons[1], 30, 55, 17);
            graphics.drawImage(Resources.foodIcons[0], 30, 80, 17);
            graphics.drawImage(Resources.treasureIcons[0], 30, 105, 17);
            graphics.drawString(String.valueOf(this.amounts[0]), 90, 59, 17);
            graphics.drawString(String.valueOf(this.amounts[1]), 90, 84, 17);
            graphics.drawString(String.valueOf(this.amounts[2]), 90, 109, 17);
        }

    }

    public final void drawConfirmBox(Graphics graphics) {
        graphics.drawImage(Resources.cursor, 25 + 45 * this.option, 139, 20);
        graphics.drawImage(Resources.yesButton, 32, 134, 20);
        graphics.drawImage(Resources.noButton, 77, 134, 20);
    }

    public final void onUp() {
        // Up from row 3 leaves the yes/no step and then moves on to row 2, loading that row's
        // digits.
        if (this.row == 3) {
            this.confirming = false;
        }

        if (!this.editing && !this.confirming) {
            if (this.row > 0) {
                --this.row;
            }

            this.digits = Resources.roller.encodeValue(this.amounts[this.row]);
        } else if (this.editing) {
            Resources.roller.incrementCounter(this.digits, this.digit);
            // 超过上限时撤销这次增加
            if (Resources.roller.exceedsSum(this.limits[this.row], this.digits)) {
                Resources.roller.decrementCounter(this.digits, this.digit);
            }
        }

    }

    public final void onDown() {
        if (!this.editing && !this.confirming) {
            if (this.row < 3) {
                ++this.row;
            }

            // Reaching row 3 enters the yes/no step and returns before encodeValue, because
            // amounts has only indexes 0 to 2.
            if (this.row == 3) {
                this.confirming = true;
                return;
            }

            this.digits = Resources.roller.encodeValue(this.amounts[this.row]);
        } else if (this.editing) {
            // Down lowers the selected digit and, unlike up, runs no limit check afterwards.
            Resources.roller.decrementCounter(this.digits, this.digit);
        }

    }

    public final void onLeft() {
        // Left moves to a higher digit index (up to 3) and right to a lower one (down to 0). On
        // the yes/no step, both only flip option.
        if (!this.confirming && this.digit < 3) {
            ++this.digit;
        }

        if (this.confirming) {
            this.option ^= 1;
        }

    }

    public final void onRight() {
        if (!this.confirming && this.digit > 0) {
            --this.digit;
        }

        if (this.confirming) {
            this.option ^= 1;
        }

    }

    public final void onFire() {
        if (!this.confirming) {
            if (this.editing) {
                // Ending an edit saves the buffer into amounts. Starting one reloads the buffer,
                // discarding any digits left from another row.
                this.amounts[this.row] = Resources.roller.decodeValue(this.digits);
            } else {
                this.digits = Resources.roller.encodeValue(this.amounts[this.row]);
            }

            this.editing = !this.editing;
        } else if (this.option == 0) {
            if (!this.isEmpty()) {
                // active is cleared before the transfer, so later keys are ignored and the
                // transfer runs only once.
                this.active = false;
                this.applyTransfer();
                this.game.onTransferDone(0);
            } else {
                this.showError = true;
            }
        } else {
            this.game.onTransferDone(1);
        }

    }

    public final boolean isEmpty() {
        for (byte index = 0; index < 3; ++index) {
            // Only a positive amount in some row counts as something to send.
            if (this.amounts[index] > 0) {
                return false;
            }
        }

        return true;
    }

    public final void applyTransfer() {
        // Each amount leaves the source and reaches the target unchanged, so the two cities'
        // combined stock stays the same.
        this.source.gold -= this.amounts[0];
        this.source.food -= this.amounts[1];
        this.source.treasure -= this.amounts[2];
        this.target.gold += this.amounts[0];
        this.target.food += this.amounts[1];
        this.target.treasure += this.amounts[2];
    }
}
