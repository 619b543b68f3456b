/*
 * Draws and drives one battle between a player general and an enemy general on a full-screen
 * canvas, first as a formation picker (state 1) and then as the battle itself (state 2).
 * keyPressed changes cursor fields here and in the shared BattleScene (its phase, selectedUnit and
 * per-row tacticLevels), and paint reads the same fields to choose which screen to draw. Several
 * paint paths also move the battle on: they call nextUnitTurn, rollDamage or finishTactic. The
 * arrow and fire-effect animations sleep and repaint so that each paint steps one frame. Static
 * state on Unit (attacker, defender, attackBonus) supplies the names, figures and tactic points
 * shown.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends FullCanvas {
    /**
     * 1 shows the formation picker and 2 the battle; confirmAction raises it from 1 to 2, and
     * nothing shown lowers it again.
     */
    public byte state = (byte) 1;
    /**
     * Chosen formation, 0 to 3, passed to setupBattle and used to place the picker cursor.
     */
    public byte formationColumn = (byte) 0;
    public General playerGeneral;
    public General enemyGeneral;
    public BattleScene battle;
    /**
     * In battle phase 1 the LEFT and RIGHT keys change it from 0 to 5, and every map, unit and
     * arrow drawing subtracts it from grid columns as a horizontal scroll.
     */
    public byte commandCursor = (byte) 0;
    /**
     * Grid column the fire trail is drawn from; copied from the first attacker when tactic 5
     * starts.
     */
    public byte fireX = (byte) 0;
    /**
     * Frame counter for the fire effect, 0 to 5, reset when the effect ends.
     */
    public byte animFrames = (byte) 0;
    /**
     * Arrow position in pixels (grid cell times 12), stepped toward animTargetX/animTargetY by
     * stepAnimation.
     */
    public short animX = 0;
    public short animY = 0;
    public short animTargetX = 0;
    public short animTargetY = 0;
    /**
     * Keypad-style direction of the arrow: 2 up, 4 left, 6 right, 8 down.
     */
    public byte animDirection = (byte) 0;
    /**
     * Top-left pixel of the mini map; paintGrid sets it before paintUnitMarker uses it on the same
     * paint.
     */
    public byte gridX = (byte) 0;
    public byte gridY = (byte) 0;
    public boolean tacticMenuOpen = false;
    /**
     * True while a tactic result message is shown; the next FIRE clears it and moves the turn on.
     */
    public boolean tacticDone = false;
    public boolean challengeActive = false;
    /**
     * Set by any key once a result message has been drawn; the next paint then calls skipAnimation
     * instead of redrawing.
     */
    public boolean skipRequested = false;
    /**
     * Once true, keyPressed stops routing keys to the menus.
     */
    public boolean battleStarted = false;
    public boolean useCustomBackground = false;
    /**
     * While true, keys are ignored and paintBattleScene steps the fire trail.
     */
    public boolean fireEffectActive = false;
    public boolean animating = false;
    /**
     * Number of entries shown in the tactic menu and the upper bound for tacticIndex.
     */
    public byte tacticCount = (byte) 6;
    public byte tacticIndex = (byte) 0;
    public String message = "";
    /**
     * Indexed by tacticLevels; index 4 is reachable only in row 0 (see changeSelection).
     */
    public String[] commandNames = new String[] {"前进", "待机", "撤退", "包围", "计策"};
    /**
     * Each entry is a two-character name, a space and a cost; confirmAction takes the first two
     * characters for its messages.
     */
    public String[] tacticNames = new String[] {"咒缚 3", "挑战 5", "连弩 7", "呐喊 8", "火矢 10", "爆炎 12"};
    /**
     * Indexed by the high four bits of a side's formation byte in paintBattleScene.
     */
    public String[] unitTypeNames = new String[] {" ", "咒", " ", "弩", "士", "火"};
    /**
     * Indexed by battle.messageIndex; entry 0 is never shown because paint shows a message only
     * for indices above 0.
     */
    public String[] battleMessages = new String[] {"", "敌方武将已战死", "我方武将已战死", "敌方武将已俘虏", "我方武将被俘虏", "敌方武将已撤退", "我方武将已撤退"};
    public Image backgroundImage;
    public Image customBackground;
    public Image leftAvatar;
    public Image rightAvatar;
    public Image arrowImage;
    /**
     * Terrain tiles for the custom background; slot 0 stays null because mapTileType returns 0 for
     * empty cells and those are skipped.
     */
    public Image[] unitImages;

    public BattleCanvas(BattleScene battle, General player, General enemy, byte battleId) {
        this.playerGeneral = player;
        this.enemyGeneral = enemy;
        this.battle = battle;

        byte bgId;
        // Battle 2 maps to a negative value and gets the tile-built background; every other id
        // picks a prebuilt image, e.g. battle 6 loads background 5, and battles 5 and 7 to 12
        // share background 3.
        if ((bgId = this.getCommandOffset(battleId)) >= 0) {
            this.backgroundImage = Resources.loadImage("/wBack" + bgId + ".png");
        } else {
            // negative id: background assembled from terrain tiles
            this.customBackground = Resources.loadImage("/cwBack.png");
            this.unitImages = new Image[4];
            for (byte i = (byte) 1; i < 4; i++) {
                this.unitImages[i] = Resources.loadImage("/cwUnit" + i + ".png");
            }
            this.useCustomBackground = true;
        }

        // Portraits are looked up by each general's id and are reused on the formation, command
        // and battle screens.
        this.leftAvatar = Resources.loadImage("/avatar/" + this.playerGeneral.id + ".png");
        this.rightAvatar = Resources.loadImage("/avatar/" + this.enemyGeneral.id + ".png");
        Resources.music.playBattle();
    }

    /**
     * Maps a battle id to the number of its background image; ids 0, 1, 3, 4 and any unlisted id
     * share image 0, and only id 2 yields a negative value.
     */
    public final byte getCommandOffset(byte commandId) {
        byte offset;
        switch (commandId) {
            case 0: case 1: case 3: case 4:
                offset = (byte) 0; break;
            case 2:
                offset = (byte) -2; break;
            case 5: case 7: case 8: case 9: case 10: case 11: case 12:
                offset = (byte) 3; break;
            case 6:
                offset = (byte) 5; break;
            default:
                offset = (byte) 0;
        }
        return offset;
    }

    public final synchronized void paint(Graphics g) {
        // State 1 draws only the formation picker; state 2 either shows a pending result message
        // or renders according to battle.phase.
        switch (this.state) {
            case 1: {
                this.paintFormation(g);
                break;
            }
            case 2: {
                // A result is pending: the message is drawn and battleStarted makes the next key
                // set skipRequested, so the paint after that runs skipAnimation instead.
                if (this.battle.messageIndex > 0) {
                    if (this.skipRequested) {
                        this.battle.skipAnimation();
                    } else {
                        // Indices above 4 (the retreat messages) get the stamina loss appended,
                        // e.g. index 5 with strengthLoss 3 shows the enemy-retreat text followed
                        // by the loss 3.
                        if (this.battle.messageIndex > 4 && this.battle.strengthLoss > 0) {
                            this.message = this.battleMessages[this.battle.messageIndex] + " 体力减少" + String.valueOf(this.battle.strengthLoss);
                        } else {
                            this.message = this.battleMessages[this.battle.messageIndex];
                        }
                        this.paintBattleScene(g);
                        this.paintMessage(g);
                        this.battleStarted = true;
                        if (Unit.attacker.hp == 0) {
                            Unit.defender.active = this.battle.rollDamage(false);
                        } else {
                            Unit.attacker.active = this.battle.rollDamage(true);
                        }
                    }
                    return;
                }
                switch (this.battle.phase) {
                    // Phase 0 runs once: the battle is built from the chosen formation, started
                    // and moved to phase 1, then a repaint draws it.
                    case 0: {
                        this.battle.setupBattle(this.formationColumn);
                        this.battle.start();
                        this.battle.phase = 1;
                        this.repaint();
                        break;
                    }
                    case 1: {
                        this.paintBattleScene(g);
                        break;
                    }
                    // Phase 2 is the command panel, drawn only while no arrow animation is
                    // running, so that the arrow can finish over the map.
                    case 2: {
                        if (this.animating) {
                            this.paintBattleScene(g);
                        } else {
                            this.paintBattle(g);
                        }
                    }
                }
            }
        }
    }

    /**
     * Keys map through MIDP game actions: UP (1) and DOWN (6) change the selected row, LEFT (2)
     * and RIGHT (5) call moveCursorUp and moveCursorDown, FIRE (8) confirms and GAME_A (9)
     * cancels.
     */
    public final void keyPressed(int keyCode) {
        // After a result message has been drawn, every key only requests a skip.
        if (this.battleStarted) {
            this.skipRequested = true;
            this.repaint();
            return;
        }
        if (this.fireEffectActive) return;
        switch (getGameAction(keyCode)) {
            case 1: {
                this.selectPrevUnit();
                break;
            }
            case 2: {
                this.moveCursorUp();
                break;
            }
            case 5: {
                this.moveCursorDown();
                break;
            }
            case 6: {
                this.selectNextUnit();
                break;
            }
            case 9: {
                this.cancelCommand();
                break;
            }
            case 8: {
                // confirmAction decides itself whether to repaint, so this case skips the repaint
                // below.
                this.confirmAction();
                return;
            }
            default: {
                break;
            }
        }
        this.repaint();
    }

    /**
     * Backs out of the command panel to phase 1 and starts the next unit's turn, and closes the
     * tactic menu with its cursor reset to the first tactic.
     */
    public final void cancelCommand() {
        if (this.battle.phase == 2) {
            this.battle.phase = 1;
            this.battle.nextUnitTurn();
        }
        if (this.tacticMenuOpen) {
            this.tacticMenuOpen = false;
            this.tacticIndex = (byte) 0;
        }
    }

    /**
     * Handles LEFT by context: the formation column in state 1, the scroll in phase 1, the tactic
     * cursor while the menu is open, otherwise the selected row's command; with the menu open at
     * tactic 0 nothing changes.
     */
    public final void moveCursorUp() {
        if (this.state == 1) {
            this.moveFormation(4);
        } else if (this.battle.phase == 1) {
            if (this.commandCursor > 0) {
                --this.commandCursor;
            }
        } else if (this.tacticMenuOpen && this.tacticIndex > 0) {
            --this.tacticIndex;
        } else if (!this.tacticMenuOpen) {
            this.changeSelection(4);
        }
    }

    public final void moveCursorDown() {
        if (this.state == 1) {
            this.moveFormation(6);
        } else if (this.battle.phase == 1) {
            // Allows values up to 5, so the map can scroll by up to five columns.
            if (this.commandCursor < 5) {
                ++this.commandCursor;
            }
        } else if (this.tacticMenuOpen && this.tacticIndex < this.tacticCount - 1) {
            ++this.tacticIndex;
        } else if (!this.tacticMenuOpen) {
            this.changeSelection(6);
        }
    }

    /**
     * UP and DOWN move the selected row only in battle and only while the tactic menu is closed.
     */
    public final void selectPrevUnit() {
        if (this.state == 2 && !this.tacticMenuOpen) {
            this.changeSelection(2);
        }
    }

    public final void selectNextUnit() {
        if (this.state == 2 && !this.tacticMenuOpen) {
            this.changeSelection(8);
        }
    }

    /**
     * Handles FIRE; in state 2 the branches are checked in order: a shown tactic result, the open
     * tactic menu, phase 1, a running animation, then the command panel.
     */
    public final void confirmAction() {
        switch (this.state) {
            case 1: {
                ++this.state;
                break;
            }
            case 2: {
                // A tactic result is on screen: dismiss it, resolve a pending challenge or pass
                // the turn, and set row 0 back to command 1.
                if (this.tacticDone) {
                    this.tacticDone = false;
                    if (this.challengeActive) {
                        this.battle.confirmTactic();
                    } else {
                        this.battle.nextUnitTurn();
                    }
                    this.battle.tacticLevels[0] = 1;
                    return;
                } else if (this.tacticMenuOpen) {
                    // Closing the menu sets tacticDone so that the result message is drawn over
                    // the battle scene and the next FIRE dismisses it.
                    this.tacticMenuOpen = false;
                    this.tacticDone = true;
                    this.battle.phase = 1;
                    // A tactic is refused outright when its cost exceeds the points in
                    // Unit.attackBonus; otherwise canUseTactic decides whether it succeeds.
                    if (Unit.attackBonus < this.battle.tacticCost(this.tacticIndex)) {
                        this.message = "战术能力不够";
                    } else if (this.battle.canUseTactic(this.tacticIndex)) {
                        this.message = "计策[" + this.tacticNames[this.tacticIndex].substring(0, 2) + "] 施用成功!";
                        // Tactic 1 marks a challenge, so dismissing the message calls
                        // confirmTactic. Tactic 5 starts the fire effect, which blocks keys and
                        // ends the tactic itself, so it leaves no message to dismiss.
                        if (this.tacticIndex == 1) {
                            this.challengeActive = true;
                        } else if (this.tacticIndex == 5) {
                            this.fireEffectActive = true;
                            this.tacticDone = false;
                            this.fireX = this.battle.attackers[0].position.x;
                            this.battle.selectedUnit = 0;
                            this.repaint();
                            return;
                        }
                    } else {
                        this.message = "计策[" + this.tacticNames[this.tacticIndex].substring(0, 2) + "] 施用失败!";
                    }
                    this.repaint();
                    return;
                } else if (this.battle.phase == 1) {
                    this.battle.phase = 2;
                    return;
                } else if (this.animating) {
                    return;
                } else {
                    // the fourth command opens the tactic menu
                    if (this.battle.tacticLevels[0] == 4) {
                        // The menu is not opened while leftFormation is nonzero; the press then
                        // does nothing.
                        if (this.battle.leftFormation != 0) return;
                        this.tacticMenuOpen = true;
                    } else {
                        // Any other command in row 0 commits the orders: the next unit's turn
                        // starts and the panel closes.
                        this.battle.nextUnitTurn();
                        this.battle.phase = 1;
                    }
                    // Row selection returns to row 0 in both cases.
                    this.battle.selectedUnit = 0;
                }
            }
        }
        this.repaint();
    }

    public final void paintFormation(Graphics g) {
        // Small, plain, proportional font; anchor 20 is TOP|LEFT and 17 is TOP|HCENTER.
        g.setFont(Font.getFont(64, 0, 8));
        g.drawImage(Resources.formationHeader, 0, 0, 20);
        g.drawImage(Resources.formationFooter, 0, 45, 20);
        Painter.drawFrame(g, (byte) 0, (byte) 1);
        g.drawString("出战士兵排阵选择", 66, 160, 17);
        // The cursor x is 14 plus 33 per column: 14, 47, 80 or 113 for columns 0 to 3.
        g.drawImage(Resources.formationCursor, 14 + this.formationColumn * 33, 147, 20);
        g.drawImage(this.leftAvatar, 0, 46, 20);
        g.drawImage(this.rightAvatar, 90, 46, 20);
        g.setColor(0xFFFFFF);
        g.drawString(this.playerGeneral.name, 21, 96, 17);
        g.drawString(this.enemyGeneral.name, 112, 96, 17);
    }

    /**
     * Uses keypad-style codes: 4 moves one column left and 6 one column right, clamped to 0..3.
     */
    public final void moveFormation(int direction) {
        switch (direction) {
            case 4: {
                if (this.formationColumn > 0) {
                    --this.formationColumn;
                }
                break;
            }
            case 6: {
                if (this.formationColumn < 3) {
                    ++this.formationColumn;
                    break;
                }
            }
        }
    }

    /**
     * Edits the command grid: codes 2 and 8 move the selected row within 0..3, and codes 4 and 6
     * step that row's command index down or up.
     */
    public final void changeSelection(int key) {
        // the first row offers one extra command
        int unitCount = this.battle.selectedUnit == 0 ? 5 : 4;
        switch (key) {
            case 2: {
                if (this.battle.selectedUnit > 0) {
                    --this.battle.selectedUnit;
                }
                break;
            }
            case 8: {
                if (this.battle.selectedUnit < 3) {
                    ++this.battle.selectedUnit;
                }
                break;
            }
            case 4: {
                if (this.battle.tacticLevels[this.battle.selectedUnit] > 0) {
                    --this.battle.tacticLevels[this.battle.selectedUnit];
                }
                break;
            }
            case 6: {
                // Row 0 may reach 4, the tactic command, while other rows stop at 3; e.g. row 2 at
                // 3 stays at 3, but row 0 at 3 goes to 4.
                if (this.battle.tacticLevels[this.battle.selectedUnit] < unitCount - 1) {
                    int row = this.battle.selectedUnit;
                    this.battle.tacticLevels[row] = (byte)(this.battle.tacticLevels[row] + 1);
                }
            }
        }
    }

    /**
     * Command panel: units over the map, then the backdrop, the damage totals and the four rows of
     * commands.
     */
    public final void paintBattle(Graphics g) {
        this.paintBackground(g);
        for (byte i = 0; i < this.battle.attackerCount; i++) {
            this.paintUnit(g, this.battle.attackers[i], false);
        }
        for (byte i = 0; i < this.battle.defenderCount; i++) {
            this.paintUnit(g, this.battle.defenders[i], true);
        }
        g.drawImage(Resources.battleBackdrop, 1, 0, 20);
        g.setFont(Font.getFont(64, 0, 8));
        short attackerTotal = 0;
        short defenderTotal = 0;
        // The totals sum damage slots 1 to 3 only; slot 0 is left out.
        for (byte i = 1; i < 4; i++) {
            attackerTotal += this.battle.attackerDamage[i];
            defenderTotal += this.battle.defenderDamage[i];
        }
        g.setColor(16275794);
        g.drawString(String.valueOf(defenderTotal), 69, 160, 20);
        g.setColor(0xFFFFFF);
        g.drawImage(this.leftAvatar, 0, 70, 20);
        g.drawString(Unit.attacker.name, 21, 120, 17);
        g.drawString(String.valueOf(Unit.attacker.hp), 20, 145, 20);
        g.drawString(String.valueOf(Unit.attacker.troops), 65, 145, 20);
        g.drawString(String.valueOf(Unit.attackBonus), 110, 145, 20);
        g.drawString(String.valueOf(attackerTotal), 20, 160, 20);
        for (byte i = 0; i < 4; i++) {
            // Each row shows the name for its current command index, 14 pixels apart starting at y
            // 74.
            g.drawString(this.commandNames[this.battle.tacticLevels[i]], 92, 74 + i * 14, 20);
        }
        // The cursor sits 4 pixels below its row's text, e.g. row 2 at y 106.
        g.drawImage(Resources.selectionCursor, 82, 78 + this.battle.selectedUnit * 14, 20);
        if (this.tacticMenuOpen) {
            this.paintTacticMenu(g);
        }
    }

    public final void paintMessage(Graphics g) {
        g.drawImage(Resources.messageFrame, 66, 50, 17);
        g.setColor(0xFFFFFF);
        g.drawString(this.message, 66, 65, 17);
    }

    /**
     * Lays the tactics out three per row, 42 pixels apart, with 25 pixels between rows; e.g.
     * tactic 4 is column 1, row 1, drawn at (48, 52) with the cursor at (42, 54).
     */
    public final void paintTacticMenu(Graphics g) {
        g.setColor(0);
        g.drawImage(Resources.tacticFrame, 0, 15, 20);
        for (byte i = 0; i < this.tacticCount; i = (byte)(i + 1)) {
            int col = i % 3;
            int row = i / 3;
            g.drawString(this.tacticNames[i], 6 + (col << 1) * 21, 27 + row * 25, 20);
        }
        g.drawImage(Resources.selectionCursor, 0 + (this.tacticIndex % 3 << 1) * 21, 29 + (this.tacticIndex / 3) * 25, 20);
        // Bold font for the line showing the remaining tactic points.
        g.setFont(Font.getFont(64, 1, 8));
        g.drawString("当前可使用计策点:" + String.valueOf(Unit.attackBonus), 66, 88, 17);
    }

    /**
     * Turns a masked terrain value into a tile image index from 1 to 3; only the exact values 32,
     * 2 and 16 map to a tile, so cells with several of those bits set, or none, give 0 and are not
     * drawn.
     */
    public final byte mapTileType(byte rawType) {
        byte type;
        switch (rawType) {
            case 0: {
                type = (byte) 0;
                break;
            }
            case 32: {
                type = (byte) 1;
                break;
            }
            case 2: {
                type = (byte) 2;
                break;
            }
            case 16: {
                type = (byte) 3;
                break;
            }
            default: {
                type = (byte) 0;
            }
        }
        return type;
    }

    public final void paintBackground(Graphics g) {
        if (this.useCustomBackground) {
            g.drawImage(this.customBackground, 0, 0, 20);
            // 11x7 visible tiles, scrolled horizontally by commandCursor
            for (byte x = 0; x < 11; x++) {
                for (byte y = 0; y < 7; y++) {
                    byte type;
                    // The mask keeps bits 0x20, 0x10 and 0x02 of the cell; the columns read run
                    // from commandCursor to commandCursor + 10.
                    if ((type = this.mapTileType((byte)(this.battle.terrainMap[y][x + this.commandCursor] & 0x32))) <= 0) continue;
                    g.drawImage(this.unitImages[type], x * 12, y * 12, 20);
                }
            }
        } else {
            g.drawImage(this.backgroundImage, 0, 0, 20);
        }
    }

    /**
     * Battle map with both sides' status; calls updateStats before drawing the four damage rows,
     * then draws the mini map and the units, and on top any message, arrow or fire trail, in that
     * order.
     */
    public final void paintBattleScene(Graphics g) {
        this.paintBackground(g);
        g.drawImage(Resources.statusBar, 0, 116, 20);
        g.setFont(Font.getFont(64, 1, 8));
        g.setColor(16275794);
        // The high four bits of each formation byte pick the unit type label, e.g. 0x30 shows the
        // label at index 3.
        int leftType = this.battle.leftFormation >> 4;
        int rightType = this.battle.rightFormation >> 4;
        g.drawString(this.unitTypeNames[leftType], 12, 152, 20);
        g.drawString(this.unitTypeNames[rightType], 120, 152, 24);
        g.setFont(Font.getFont(64, 0, 8));
        g.setColor(0xFFFFFF);
        g.drawImage(this.leftAvatar, 0, 116, 20);
        g.drawImage(this.rightAvatar, 90, 116, 20);
        g.setColor(0xFFFFFF);
        g.drawString(Unit.attacker.name, 12, 164, 17);
        g.drawString(Unit.defender.name, 118, 164, 17);
        this.battle.updateStats();
        for (int i = 0; i < 4; i++) {
            // Attacker figures are right-anchored (24 is TOP|RIGHT) at x 54 and defender figures
            // left-anchored at x 80, so the two columns sit on either side of a gap.
            g.drawString(String.valueOf(this.battle.attackerDamage[i]), 54, 123 + i * 14, 24);
            g.drawString(String.valueOf(this.battle.defenderDamage[i]), 80, 123 + i * 14, 20);
        }
        this.paintGrid(g);
        for (byte i = 0; i < this.battle.attackerCount; i++) {
            this.paintUnit(g, this.battle.attackers[i], false);
            // Inactive units get no mini-map marker.
            if (!this.battle.attackers[i].active) continue;
            this.paintUnitMarker(g, this.battle.attackers[i], i, false);
        }
        for (byte i = 0; i < this.battle.defenderCount; i++) {
            this.paintUnit(g, this.battle.defenders[i], true);
            if (!this.battle.defenders[i].active) continue;
            this.paintUnitMarker(g, this.battle.defenders[i], i, true);
        }
        if (this.tacticDone) {
            this.paintMessage(g);
        }
        if (this.animating) {
            this.stepAnimation(g);
        }
        if (this.fireEffectActive) {
            this.paintFireEffect(g);
        }
    }

    public final void paintFireEffect(Graphics g) {
        // The trail sits two columns right of fireX and one row above the first attacker, clamped
        // to row 0. With fireX 4, y 0 and scroll 1, it is drawn at (60, 0). From fireX 13 on it is
        // not drawn, but the frames still play and end the tactic.
        int centerX = this.fireX + 2;
        int centerY;
        if ((centerY = this.battle.attackers[0].position.y - 1) < 0) {
            centerY = 0;
        }
        if (this.fireX < 13) g.drawImage(Resources.fireTrail, 12 * (centerX - this.commandCursor), 12 * centerY, 20);

        // Each paint shows one frame, sleeping half a second and then repainting; five frames
        // play, and the sixth paint ends the tactic, clears the flag so that keys work again, and
        // passes the turn.
        try {
            if (this.animFrames < 5) {
                ++this.animFrames;
                Thread.sleep(500L);
            } else {
                this.battle.finishTactic();
                this.fireEffectActive = false;
                this.animFrames = 0;
                this.battle.nextUnitTurn();
            }
            this.repaint();
        } catch (Exception ignored) {}
    }

    /**
     * Frames a mini map of 3-pixel cells and sets the marker origin to (42, 93); e.g. a 20 by 7
     * grid gives a 62 by 23 rectangle at (41, 91).
     */
    public final void paintGrid(Graphics g) {
        g.setColor(0);
        int originX = 0;
        int originY = 0;
        this.gridY = (byte)93;
        this.gridX = (byte)42;
        g.drawRect(41, 91, this.battle.gridWidth * 3 + 2, this.battle.gridHeight * 3 + 2);
    }

    /**
     * Marks a unit at the origin plus 3 pixels per cell; drawRect with size 2 covers 3 by 3
     * pixels, the same cell as fillRect with size 3, e.g. cell (4, 2) lands at (54, 99).
     */
    public final void paintUnitMarker(Graphics g, Unit unit, byte index, boolean enemy) {
        if (!enemy) {
            g.setColor(9298);
        } else {
            g.setColor(16275794);
        }
        // the leading unit is drawn filled on the mini map
        if (index == 0) {
            g.fillRect(this.gridX + unit.position.x * 3, this.gridY + unit.position.y * 3, 3, 3);
        } else {
            g.drawRect(this.gridX + unit.position.x * 3, this.gridY + unit.position.y * 3, 2, 2);
        }
    }

    /**
     * Draws an active unit only if its column minus the scroll falls within the 11 visible
     * columns; the sprite is chosen by strategy and direction from that side's sheet.
     */
    public final void paintUnit(Graphics g, Unit unit, boolean enemy) {
        if (unit.active) {
            int screenX = unit.position.x - this.commandCursor;
            if (screenX >= 0 && screenX < 11) {
                if (enemy) {
                    g.drawImage(Resources.enemySprites[unit.strategy][unit.direction], screenX * 12, unit.position.y * 12, 20);
                } else {
                    g.drawImage(Resources.allySprites[unit.strategy][unit.direction], screenX * 12, unit.position.y * 12, 20);
                }
                // The moved marker shows for one paint only: the flag is cleared, the marker drawn
                // and the next unit's turn started, so the following paint shows the unit without
                // it.
                if (unit.moved) {
                    unit.moved = false;
                    g.drawImage(Resources.movedMarker, screenX * 12, unit.position.y * 12, 20);
                    this.battle.nextUnitTurn();
                }
            }
        }
    }

    /**
     * Sets up an arrow from attacker to target in pixels. direction true means the left side
     * shoots, and type-5 formations use the second set of four sprites (up 0, down 1, left 2,
     * right 3, plus 4), e.g. a type-5 left side shooting right uses sprite 7. Only straight lines
     * set animDirection and arrowImage; for a diagonal or same-cell target both keep their
     * previous values.
     */
    public final void startAnimation(Position attacker, Position target, boolean direction) {
        this.animating = true;
        this.animX = (short)(attacker.x * 12);
        this.animY = (short)(attacker.y * 12);
        this.animTargetX = (short)(target.x * 12);
        this.animTargetY = (short)(target.y * 12);
        int archerOffset = 0;
        if (this.battle.leftFormation >> 4 == 5 && direction || this.battle.rightFormation >> 4 == 5 && !direction) {
            archerOffset = 1;
        }
        if (this.animX == this.animTargetX && this.animY < this.animTargetY) {
            this.animDirection = (byte)8;
            this.arrowImage = Resources.arrowSprites[1 + (archerOffset << 2)];
        } else if (this.animX == this.animTargetX && this.animY > this.animTargetY) {
            this.animDirection = (byte)2;
            this.arrowImage = Resources.arrowSprites[0 + (archerOffset << 2)];
        } else if (this.animX < this.animTargetX && this.animY == this.animTargetY) {
            this.animDirection = (byte)6;
            this.arrowImage = Resources.arrowSprites[3 + (archerOffset << 2)];
        } else if (this.animX > this.animTargetX && this.animY == this.animTargetY) {
            this.animDirection = (byte)4;
            this.arrowImage = Resources.arrowSprites[2 + (archerOffset << 2)];
        }
    }

    /**
     * Moves the arrow 8 pixels per paint until it passes the target, then ends the animation and
     * passes the turn; e.g. moving down from y 24 toward 60 goes 32, 40, 48, 56, 64 and stops on
     * the next paint because 64 > 60.
     */
    public final void stepAnimation(Graphics g) {
        switch (this.animDirection) {
            case 2: {
                if (this.animY >= this.animTargetY) {
                    this.animY = (short)(this.animY - 8);
                } else {
                    this.animating = false;
                    this.battle.nextUnitTurn();
                }
                break;
            }
            case 4: {
                if (this.animX >= this.animTargetX) {
                    this.animX = (short)(this.animX - 8);
                } else {
                    this.animating = false;
                    this.battle.nextUnitTurn();
                }
                break;
            }
            case 6: {
                if (this.animX <= this.animTargetX) {
                    this.animX = (short)(this.animX + 8);
                } else {
                    this.animating = false;
                    this.battle.nextUnitTurn();
                }
                break;
            }
            case 8: {
                if (this.animY <= this.animTargetY) {
                    this.animY = (short)(this.animY + 8);
                } else {
                    this.animating = false;
                    this.battle.nextUnitTurn();
                }
            }
        }
        try {
            if (this.animating) {
                // The arrow is drawn only when its screen x is not negative; the repaint continues
                // the animation either way.
                if (this.animX - this.commandCursor * 12 >= 0) {
                    g.drawImage(this.arrowImage, this.animX - this.commandCursor * 12, this.animY, 20);
                    Thread.sleep(20L);
                }
                this.repaint();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
}
