/*
 * Lists the five save slots from Resources.saveSlots and lets the player load one. UP and DOWN
 * move the highlighted slot. FIRE on a filled slot sets slotChosen and shows OK and cancel
 * buttons, which LEFT and RIGHT switch between, and a second FIRE either loads the game or returns
 * to the menu. GAME_A goes back to the parent menu while keys are accepted. Loading clears cached
 * resources, reloads them and starts a GameLoop for the chosen slot, and from then on the canvas
 * shows a backdrop and ignores keys.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sango.Sango;

public final class LoadGameCanvas extends FullCanvas {
    public MainMenuScreen parentMenu;
    public Sango app;
    /**
     * Highlighted slot, 0 to 4; it stays fixed once slotChosen is set.
     */
    public byte selectedSlot = (byte) 0;
    public boolean slotChosen = false;
    /**
     * 0 for the OK button, 1 for cancel.
     */
    public byte confirmIndex = (byte) 0;
    /**
     * Once true, paint shows only the backdrop and clears active.
     */
    public boolean finished = false;
    /**
     * keyPressed ignores every key while this is false.
     */
    public boolean active = true;

    public LoadGameCanvas(MainMenuScreen menu, Sango app) {
        this.parentMenu = menu;
        this.app = app;
    }

    public final void paint(Graphics g) {
        if (this.finished) {
            this.active = false;
            g.drawImage(Resources.resultBackdrop, 0, 0, 20);
        } else {
            this.paintSlots(g);
        }
    }

    public final void keyPressed(int keyCode) {
        if (!this.active) {
            return;
        }
        switch (getGameAction(keyCode)) {
            case 1: {
                this.previousSlot();
                break;
            }
            case 2: {
                this.toggleConfirm();
                break;
            }
            case 5: {
                this.toggleConfirm();
                break;
            }
            case 6: {
                this.nextSlot();
                break;
            }
            case 8: {
                this.confirmSlot();
                break;
            }
            case 9: {
                Display.getDisplay(this.app).setCurrent(this.parentMenu);
                break;
            }
            default: {
                break;
            }
        }
        this.repaint();
    }

    /**
     * With every slot empty, FIRE returns to the menu, and the later checks do nothing because the
     * selected slot's name is null.
     */
    public final void confirmSlot() {
        if (this.allSlotsEmpty()) {
            Display.getDisplay(this.app).setCurrent(this.parentMenu);
        }
        // The second press acts on the button under the cursor; the first press on a named slot
        // only shows the buttons.
        if (this.slotChosen) {
            if (this.confirmIndex == 0) {
                Resources.clearCache();
                Resources.currentSave = null;
                // Set before the long resource loading so the next paint shows the backdrop, and
                // keys queued during the load are dropped.
                this.finished = true;
                this.active = false;
                this.repaint();

                Resources.loadBattleImages();
                Resources.loadMenuImages();
                Resources.loadFonts();
                Resources.loadAll();

                GameLoop game;
                (game = new GameLoop(this.app, null)).saveSlot = this.selectedSlot;
                game.abortRequested = true;
                game.start();
            } else {
                Display.getDisplay(this.app).setCurrent(this.parentMenu);
            }
        } else if (Resources.saveSlots[this.selectedSlot].name != null) {
            this.slotChosen = true;
        }
    }

    public final void toggleConfirm() {
        if (this.slotChosen) {
            // XOR with 1 switches between 0 and 1, so LEFT and RIGHT both just flip the choice.
            this.confirmIndex = (byte)(this.confirmIndex ^ 1);
        }
    }

    public final void nextSlot() {
        if (!this.slotChosen && this.selectedSlot < 4) {
            ++this.selectedSlot;
        }
    }

    public final void previousSlot() {
        if (!this.slotChosen && this.selectedSlot > 0) {
            --this.selectedSlot;
        }
    }

    public final void paintSlots(Graphics g) {
        g.drawImage(Resources.loadingBackground, 0, 0, 20);
        g.setFont(Font.getFont(64, 0, 8));
        g.setColor(16275794);
        g.drawString("进度载入", 27, 4, 20);
        if (this.allSlotsEmpty()) {
            g.drawString("无记录信息", 54, 75, 17);
        } else {
            // Rows are 24 pixels apart from y 40; a filled slot shows its name with year and
            // month, and an empty one a placeholder.
            for (byte i = 0; i < 5; i++) {
                if (this.selectedSlot == i) {
                    g.setColor(16275794);
                } else {
                    g.setColor(0xFFFFFF);
                }
                if (Resources.saveSlots[i].name == null) {
                    g.drawString("空记录", 54, 40 + i * 24, 17);
                } else {
                    g.drawString(Resources.saveSlots[i].name + "  " + String.valueOf(Resources.saveSlots[i].year) + "年" + String.valueOf(Resources.saveSlots[i].month) + "月", 54, 40 + i * 24, 17);
                }
            }
            if (this.slotChosen) {
                this.paintConfirmButtons(g);
            }
        }
    }

    public final void paintConfirmButtons(Graphics g) {
        // The cursor x is 25 or 70, seven pixels left of the OK button at 32 or the cancel button
        // at 77.
        g.drawImage(Resources.selectionCursor, 25 + this.confirmIndex * 45, 161, 20);
        g.drawImage(Resources.okButton, 32, 156, 20);
        g.drawImage(Resources.cancelButton, 77, 156, 20);
    }

    public final boolean allSlotsEmpty() {
        for (byte i = 0; i < 5; i++) {
            if (Resources.saveSlots[i].name != null) {
                return false;
            }
        }
        return true;
    }
}
