package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sango.Sango;

public final class BattleCanvas2 extends FullCanvas {

    /**
     * Owning MIDlet, used to reach the Display for screen switches and passed on to BattleScene.
     */
    public Sango midlet;
    /**
     * Shared battle state: unit arrays, positions, mobility, gold, food, day and turn owner, read
     * and changed throughout.
     */
    public GameState battleData;
    /**
     * Index into battleData.units and generalPositions of the general being commanded, or being
     * placed before the first turn.
     */
    public byte activeFlag = 0;
    public boolean initDone = false;
    public boolean generalLoaded = false;
    /**
     * Free steps left for the general being placed; reset to 3 for each general and only spent
     * while initDone is false.
     */
    public byte stepsLeft = 0;
    /**
     * Map column and row of the top-left visible cell; a map cell is shown at pixel (cell - view)
     * * 12.
     */
    public byte mapViewX = 0;
    public byte mapViewY = 0;
    /**
     * Absolute map cell of the active general, or of the move target while manualSel is set.
     */
    public byte cursorX = 0;
    public byte cursorY = 0;
    /**
     * View-relative cell of the free cursor; the map cell under it is (cursorOffX + mapViewX,
     * cursorOffY + mapViewY). It starts at 3 to match the offset used by centerOn.
     */
    public byte cursorOffX = 3;
    public byte cursorOffY = 3;
    public boolean manualSel = false;
    public boolean scouting = false;
    public boolean usingTactic = false;
    public boolean attacking = false;
    public boolean showCommandMenu = false;
    public boolean showStrategyMenu = false;
    public boolean freeCursor = false;
    public boolean commandActive = false;
    public boolean showGeneralInfo = false;
    /**
     * Pending message code; while above zero the next key only dismisses it. Codes below 10 then
     * refresh the battle, and 10 and above restore the free cursor.
     */
    public byte messageCode = 0;
    public byte tacticIndex = 0;
    /**
     * Number of tactics shown in the 4-column strategy grid; handleCommand reloads it from
     * availableStrategies.
     */
    public byte tacticCount = 16;
    public General activeGeneral;
    public General targetGeneral;
    /**
     * Highlighted entry (0 to 5) of the command bar, passed to handleCommand on confirm.
     */
    public byte order = 0;
    public String message = "";
    public boolean showTacticInfo = false;
    public boolean battlePending = false;
    /**
     * Allows only one BattleScene to be built per attack; paint clears it when a scene is created
     * and resetFlags sets it again.
     */
    public boolean battleReady = true;
    public boolean startBattle = false;
    public boolean retreating = false;
    public boolean lordRetreat = false;
    /**
     * Chosen row in the retreat list: an index into battleData.cityIds, or cityCount for the extra
     * entry after the last city.
     */
    public byte retreatIndex = 0;
    public boolean defeated = false;
    /**
     * When set, cancelAction cannot leave retreat mode.
     */
    public boolean retreatLocked = false;
    /**
     * Position and mobility saved when a move starts, so cancelAction can undo the move.
     */
    public Position savedPosition = new Position();
    public byte savedMobility = 0;
    public boolean moved = false;
    public boolean villagePrompt = false;
    public boolean healPrompt = false;
    /**
     * Choice in the yes/no prompt: 0 is confirm and 1 is cancel, set by the left and right keys.
     */
    public byte promptChoice = 0;
    public String promptText;

    /**
     * Centers the view on the first general, then sets music mode 2 and loads images and data. It
     * runs a garbage collection between the two loads and starts playback only after both are
     * done.
     */
    public BattleCanvas2(GameState battleBase, Sango myMidlet) {
        battleData = battleBase;
        midlet = myMidlet;
        centerOn();
        Resources.music.mode = 2;
        Resources.loadImages();
        System.gc();
        Resources.loadData();
        Resources.music.setMode(Resources.music.mode);
        Resources.music.playMode();
    }

    //自动居中
    public final void centerOn() {
        // Puts the first general 3 cells from the top-left corner so it appears at cursor offset
        // (3,3). The view is then clamped to columns 0 to 21 and rows 0 to 6; for example, a
        // general at x=26 gives 23, which is clamped to 21.
        mapViewX = (byte) (battleData.generalPositions[0].x - 3);
        mapViewY = (byte) (battleData.generalPositions[0].y - 3);
        if (mapViewX < 0) {
            mapViewX = 0;
        } else if (mapViewX > 21) {
            mapViewX = 21;
        }
        if (mapViewY < 0) {
            mapViewY = 0;
            return;
        }
        if (mapViewY > 6) {
            mapViewY = 6;
        }
    }

    /**
     * Goes back to plain cursor browsing with no command in progress and allows a new battle.
     * Retreat flags and messageCode are left as they are.
     */
    public final void resetFlags() {
        manualSel = false;
        scouting = false;
        usingTactic = false;
        attacking = false;
        showCommandMenu = false;
        showStrategyMenu = false;
        freeCursor = true;
        commandActive = false;
        showGeneralInfo = false;
        battleReady = true;
        startBattle = false;
    }

    /**
     * Opens the lord's retreat menu with a command active. retreatLocked is not set here, so
     * cancelAction can still close this menu.
     */
    public final void forceRetreat() {
        commandActive = true;
        lordRetreat = true;
        retreating = true;
        manualSel = false;
        scouting = false;
        usingTactic = false;
        attacking = false;
        showCommandMenu = false;
        showStrategyMenu = false;
        freeCursor = false;
        showGeneralInfo = false;
    }

    /**
     * The checks run in order and each of the first four returns early. A lost battle shows a
     * black screen, and a dead lord shows the defeat screen. A battle then opens before anything
     * else; the map is drawn only when none of these apply.
     */
    public final void paint(Graphics gx) {
        if (battleData.defeated) {
            gx.drawImage(Resources.blackImage, 0, 0, 20);
            return;
        }
        if (defeated) {
            drawDefeat(gx);
            return;
        }
        // Second paint of an attack: the flag is consumed first so the battle starts once. The
        // terrain type under the cursor, taken from the low 4 bits, is passed to BattleScene.
        if (startBattle) {
            startBattle = false;
            if (battleReady) {
                battleReady = false;
                byte terrain = (byte) (Terrain.cells[cursorOffY + mapViewY][cursorOffX + mapViewX] & 0xf);
                new BattleScene(this, midlet, activeGeneral, targetGeneral, true, terrain);
                gx = null;
            }
            return;
        }
        // First paint of an attack: it blanks the screen, then sets startBattle and asks for
        // another repaint so the black frame is shown before BattleScene is built.
        if (battlePending) {
            System.gc();
            gx.drawImage(Resources.blackImage, 0, 0, 20);
            gx.setFont(Font.getFont(64, 0, 8));
            gx.setColor(0xffffff);
            startBattle = true;
            battlePending = false;
            repaint();
            return;
        }
        // Until every general is placed, each paint makes sure the general being placed is loaded
        // and rebuilds the placement message.
        if (!initDone) {
            beginPlayerTurn();
        }
        // Terrain is drawn first so units and overlays sit on top of it; any exception while
        // drawing drops the game back to the lord-selection screen.
        try {
            drawTerrain(gx);
            drawMap(gx);
        } catch (Exception e) {
            Display.getDisplay(midlet).setCurrent(new LordSelectScreen(midlet));
        }
        // Running out of food shows message 1 and forces a locked lord retreat. The flag is
        // cleared so this happens once.
        if (battleData.foodOut) {
            drawMessage(gx, 1);
            retreating = true;
            freeCursor = false;
            commandActive = true;
            lordRetreat = true;
            retreatLocked = true;
            battleData.foodOut = false;
        }
        // day is reset to 30 after the notice, so this block runs once. Without playerDefends the lord
        // is forced into a locked retreat. With playerDefends, messageCode 5 makes the next key call
        // endPhase(false).
        if (battleData.day > 30) {
            if (!battleData.playerDefends) {
                drawMessage(gx, 7);
                retreating = true;
                freeCursor = false;
                commandActive = true;
                retreatLocked = true;
                lordRetreat = true;
            } else {
                drawMessage(gx, 7);
                messageCode = 5;
            }
            battleData.day = 30;
        }
        System.gc();
    }

    /**
     * A pending message swallows the key. Codes 5 and 6 end the phase with false before the usual
     * dismissal. Codes below 10 then refresh battleData without repainting here, while village
     * results (10 and above) return to the free cursor. Keys are ignored entirely while it is not
     * the player's turn.
     */
    public final void keyPressed(int key) {
        if (messageCode > 0) {
            if (messageCode == 5 || messageCode == 6) {
                battleData.endPhase(false);
            }
            if (messageCode < 10) {
                messageCode = 0;
                battleData.refresh();
                return;
            }
            messageCode = 0;
            freeCursor = true;
            repaint();
            return;
        }
        if (battleData.playerTurn) {
            // An open general card is closed by any key, and the key is not used for anything
            // else.
            if (showGeneralInfo) {
                showGeneralInfo = false;
                commandActive = false;
                freeCursor = true;
                scouting = false;
                repaint();
                return;
            }
            switch (getGameAction(key)) {
                case Canvas.UP:
                    moveCursorUp();
                    break;
                case Canvas.LEFT:
                    moveCursorLeft();
                    break;
                case Canvas.RIGHT:
                    moveCursorRight();
                    break;
                case Canvas.DOWN:
                    moveCursorDown();
                    break;
                case Canvas.FIRE:
                    // FIRE does nothing, not even a repaint, while a battle scene has been created
                    // and battleReady is still false.
                    if (battleReady) {
                        confirmSelection();
                        break;
                    }
                    return;
                case Canvas.GAME_A:
                    cancelAction();
                    break;
                default:
                    break;
            }
            repaint();
        }
    }

    /**
     * While a yes/no prompt is open, left only selects confirm (0). Otherwise the order of
     * precedence is: placing or moving a general, then the command bar, then menus, then cursor
     * scrolling.
     */
    public final void moveCursorLeft() {
        if (!villagePrompt && !healPrompt) {
            if (manualSel) {
                moveGeneral(4);
                return;
            }
            if (showCommandMenu) {
                handleMenu(4);
                return;
            }
            // This is true when no cursor-targeting mode is active. Left then moves within the
            // strategy grid or the retreat list, and is otherwise ignored.
            if (!freeCursor && (!scouting || showGeneralInfo) && (!usingTactic || showStrategyMenu) && !attacking) {
                if (showStrategyMenu) {
                    moveTacticSelection(4);
                    return;
                }
                if (retreating) {
                    moveRetreatSelection(4);
                }
                return;
            }
            scrollCursor(4);
            return;
        }
        promptChoice = 0;
    }

    /**
     * Mirror of moveCursorLeft: right selects cancel (1) in a prompt and otherwise moves one step
     * to the right in the same order of precedence.
     */
    public final void moveCursorRight() {
        if (!villagePrompt && !healPrompt) {
            if (manualSel) {
                moveGeneral(6);
                return;
            }
            if (showCommandMenu) {
                handleMenu(6);
                return;
            }
            if (!freeCursor && (!scouting || showGeneralInfo) && (!usingTactic || showStrategyMenu) && !attacking) {
                if (showStrategyMenu) {
                    moveTacticSelection(6);
                    return;
                }
                if (retreating) {
                    moveRetreatSelection(6);
                }
                return;
            }
            scrollCursor(6);
            return;
        }
        promptChoice = 1;
    }

    /**
     * Up and down do not check the prompts and never move the command bar or the retreat list.
     * They move a general, the strategy grid, or the cursor when a targeting mode is active.
     */
    public final void moveCursorUp() {
        if (manualSel) {
            moveGeneral(2);
            return;
        }
        if (showStrategyMenu) {
            moveTacticSelection(2);
            return;
        }
        if (freeCursor || scouting && !showGeneralInfo || usingTactic && !showStrategyMenu || attacking) {
            scrollCursor(2);
        }
    }

    /**
     * Same as moveCursorUp, but one step down.
     */
    public final void moveCursorDown() {
        if (manualSel) {
            moveGeneral(8);
            return;
        }
        if (showStrategyMenu) {
            moveTacticSelection(8);
            return;
        }
        if (freeCursor || scouting && !showGeneralInfo || usingTactic && !showStrategyMenu || attacking) {
            scrollCursor(8);
        }
    }

    /**
     * Both images are loaded again on every paint that shows the defeat screen. Anchor 20 is
     * TOP|LEFT and 17 is TOP|HCENTER, centering the text at x=66.
     */
    public final void drawDefeat(Graphics gx) {
        Image buyer = Resources.loadImage("/kingdead.png");
        gx.drawImage(Resources.loadImage("/jcback.png"), 0, 0, 20);
        gx.drawImage(buyer, 0, 35, 20);
        gx.drawString("君主战亡!", 66, 135, 17);
    }

    /**
     * Draws the text for a message code, centered on the menu background.
     */
    public final void drawMessage(Graphics g, int confirmType) {
        String msgStr = doDrawMessage(confirmType);
        g.drawImage(Resources.menuBackground, 66, 50, 17);
        g.setColor(0xffffff);
        g.drawString(msgStr, 66, 65, 17);
    }

    /**
     * The cursor x is 11 + 50 * promptChoice, giving 11 next to the confirm button at x=30 and 61
     * next to the cancel button at x=80.
     */
    public final void drawPrompt(Graphics g) {
        g.drawImage(Resources.menuBackground, 66, 50, 17);
        g.setColor(0xffffff);
        g.drawString(promptText, 66, 65, 17);
        g.drawImage(Resources.cursorImage, 11 + 50 * promptChoice, 89, 17);
        g.drawImage(Resources.confirmImage, 30, 84, 17);
        g.drawImage(Resources.cancelImage, 80, 84, 17);
    }

    /**
     * Code 4 shows battleData.resultMessage. Codes 8 and 9 and any code above 17 give an empty
     * string. The parameter hides the field of the same name.
     */
    public final String doDrawMessage(int messageCode) {
        String action = "";
        switch (messageCode) {
            case 0:
                action = "无可撤退的城市";
                break;
            case 1:
                action = "我军粮草用尽,全军撤退!";
                break;
            case 2:
                action = "敌军攻打我军!";
                break;
            case 3:
                action = "敌方武将撤退!";
                break;
            case 4:
                action = battleData.resultMessage;
                break;
            case 5:
                action = "敌方全军撤退!";
                break;
            case 6:
                action = "敌方粮草用尽,已全军撤退!";
                break;
            case 7:
                action = "战争回合结束!";
                break;
            case 10:
                action = "退出村庄";
                break;
            case 11:
                action = "武器购买成功!";
                break;
            case 12:
                action = "金子不足,无法购买兵器!";
                break;
            case 13:
                action = "阁下无能力购买此兵器!";
                break;
            case 14:
                action = "金粮购买成功!";
                break;
            case 15:
                action = "当前武将毋需治疗!";
                break;
            case 16:
                action = "金子不够,无法进行治疗!";
                break;
            case 17:
                action = "武将体力恢复了";
                break;
            default:
                break;
        }
        return action;
    }

    /**
     * Shows activeGeneral, which inspectGeneral sets to the scouted unit, so an enemy can appear
     * here. Font 64/0/8 is proportional, plain and small. Experience is shown divided by 100 using
     * integer division: 2570 shows as 25.
     */
    public final void drawGeneralInfo(Graphics g) {
        Image frame = Resources.loadImage("/qbback.png");
        g.setFont(Font.getFont(64, 0, 8));
        General info = activeGeneral;
        g.setColor(0xffffff);
        g.drawImage(frame, 0, 0, 20);
        Image portrait = Resources.loadImage(new StringBuffer().append("/avatar/").append(info.id).append(".png").toString());
        g.drawImage(portrait, 12, 28, 20);
        g.drawString(info.name, 77, 43, 20);
        g.setColor(0xf85952);
        g.drawString(String.valueOf(info.attack), 37, 85, 20);
        g.drawString(String.valueOf(info.command), 92, 85, 20);
        g.drawString(String.valueOf(info.hp), 37, 102, 20);
        g.drawString(String.valueOf(info.intelligence), 92, 102, 20);
        g.drawString(String.valueOf(info.troops), 37, 119, 20);
        g.drawString(String.valueOf(info.experience / 100), 92, 119, 20);
        Equipment left = Resources.getEquipment(info.weaponId);
        Equipment right = Resources.getEquipment(info.armorId);
        g.drawString(left.name, 32, 134, 20);
        g.drawString(right.name, 82, 134, 20);
    }

    /**
     * Entry i is at column i % 4 and row i / 4, on a 30 by 25 pixel grid. For example, tacticIndex
     * 6 is column 2 and row 1, so the cursor is drawn at (66, 60). Only the first tacticCount
     * names are drawn.
     */
    public final void drawStrategyMenu(Graphics g) {
        g.setColor(0);
        g.drawImage(Resources.menuFrame, 1, 15, 20);
        for (byte i = 0; i < tacticCount; i++) {
            int col = i % 4;
            int row = i / 4;
            g.drawString(Painter.strategies[i], 12 + 30 * col, 32 + 25 * row, 20);
        }
        int scol = tacticIndex % 4;
        int srow = tacticIndex / 4;
        g.drawImage(Resources.cursorImage, 6 + 30 * scol, 35 + 25 * srow, 20);
        message = "请选择使用计策";
    }

    /**
     * Returns false only for terrain type 2 in the low 4 bits; drawMap uses it to hide units
     * standing on such cells.
     */
    public final boolean isFreeCell(Position pos) {
        if ((Terrain.cells[pos.y][pos.x] & 0xf) == 2) {
            return false;
        }
        return true;
    }

    /**
     * Units in state 0 or above 3 are drawn; states 1 to 3 are not shown. The icon variant is
     * troops / 100, so 350 troops uses image index 3.
     */
    public final void drawMap(Graphics g) {
        for (byte i = 0; i < battleData.unitCount; i++) {
            if ((battleData.unitStates[i] == 0 || battleData.unitStates[i] > 3)
                    && isOnScreen(battleData.generalPositions[i]) && isFreeCell(battleData.generalPositions[i])) {
                int iconIndex = battleData.units[i].troops / 100;
                g.drawImage(Resources.unitImages[battleData.units[i].armyType][iconIndex],
                        (battleData.generalPositions[i].x - mapViewX) * 12,
                        (battleData.generalPositions[i].y - mapViewY) * 12, 20);
            }
        }
        for (byte i = 0; i < battleData.enemyCount; i++) {
            if ((battleData.enemyStates[i] == 0 || battleData.enemyStates[i] > 3)
                    && isOnScreen(battleData.enemyPositions[i]) && isFreeCell(battleData.enemyPositions[i])) {
                int iconIndex = battleData.enemies[i].troops / 100;
                g.drawImage(Resources.enemyUnitImages[battleData.enemies[i].armyType][iconIndex],
                        (battleData.enemyPositions[i].x - mapViewX) * 12,
                        (battleData.enemyPositions[i].y - mapViewY) * 12, 20);
            }
        }
        // While a general is being moved, the target cursor follows its absolute cell; otherwise
        // the frame cursor sits at the free cursor offset, shifted by 8 pixels.
        if (battleData.playerTurn) {
            if (!manualSel) {
                g.drawImage(Resources.cursorFrame, cursorOffX * 12 + 8, cursorOffY * 12 + 8, 20);
            } else {
                g.drawImage(Resources.targetCursor, (cursorX - mapViewX) * 12, (cursorY - mapViewY) * 12, 20);
            }
        }
        if (showCommandMenu) {
            message = "";
            g.drawImage(Resources.commandBar, 0, 157, 20);
            g.drawImage(Resources.selectionImage, 0 + 21 * order, 159, 20);
        }
        g.setFont(Font.getFont(64, 0, 8));
        // Shows the mobility, food and gold of the side whose turn it is.
        if (battleData.playerTurn) {
            g.drawString(new StringBuffer().append("机动力:").append(String.valueOf(battleData.mobility)).toString(), 79, 15, 20);
            g.drawString(new StringBuffer().append("粮食:").append(String.valueOf(battleData.food)).toString(), 79, 30, 20);
            g.drawString(new StringBuffer().append("金子:").append(String.valueOf(battleData.gold)).toString(), 79, 45, 20);
        } else {
            g.drawString(new StringBuffer().append("机动力:").append(String.valueOf(battleData.enemyMobility)).toString(), 79, 15, 20);
            g.drawString(new StringBuffer().append("粮食:").append(String.valueOf(battleData.enemyFood)).toString(), 79, 30, 20);
            g.drawString(new StringBuffer().append("金子:").append(String.valueOf(battleData.enemyGold)).toString(), 79, 45, 20);
        }
        String dayStr;
        // Days past 30 are shown as day 30, because paint only resets the counter after showing
        // the end-of-rounds notice.
        if (battleData.day > 30) {
            dayStr = "第 30 天";
        } else {
            dayStr = new StringBuffer().append("第 ").append(String.valueOf(battleData.day)).append(" 天").toString();
        }
        g.drawString(dayStr, 3, 3, 20);
        // Overlays are drawn in this order, so later ones cover earlier ones: general card,
        // strategy grid, tactic result, retreat list, message, prompt, and last the bottom status
        // text.
        if (showGeneralInfo) {
            drawGeneralInfo(g);
        }
        if (showStrategyMenu) {
            drawStrategyMenu(g);
        }
        // The tactic result is shown for a single paint. The free cursor is then moved back to the
        // acting general's cell, cursorX/Y, which selectUnit set.
        if (showTacticInfo) {
            message = "";
            drawTacticInfo(g);
            showTacticInfo = false;
            cursorOffX = (byte) (cursorX - mapViewX);
            cursorOffY = (byte) (cursorY - mapViewY);
        }
        if (retreating) {
            drawRetreatMenu(g);
        }
        if (messageCode > 0) {
            drawMessage(g, messageCode);
        }
        if (villagePrompt || healPrompt) {
            drawPrompt(g);
        }
        g.setColor(0xffffff);
        g.setFont(Font.getFont(64, 0, 8));
        g.drawString(message, 66, 160, 17);
    }

    /**
     * City data is refreshed on each paint before cityCount and cityIds are read. With no city to
     * retreat to, message 0 is drawn and retreat mode is left from inside paint.
     */
    public final void drawRetreatMenu(Graphics g) {
        battleData.updateCity(battleData.city);
        if (battleData.cityCount == 0) {
            drawMessage(g, 0);
            retreating = false;
            commandActive = false;
            freeCursor = true;
            return;
        }
        g.setColor(0);
        g.drawImage(Resources.menuFrame, 0, 15, 20);
        for (byte i = 0; i < battleData.cityCount; i++) {
            int col = i % 4;
            int row = i / 4;
            g.drawString(Resources.cities[battleData.cityIds[i]].name, 12 + 30 * col, 32 + 25 * row, 20);
        }
        int col = retreatIndex % 4;
        int row = retreatIndex / 4;
        // The slot after the last city shows a red label instead of the cursor image, and only
        // when the general's loyalty is not 100; moveRetreatSelection allows this slot under the
        // same condition.
        if (retreatIndex == battleData.cityCount) {
            if (activeGeneral.loyalty != 100) {
                g.setColor(0xf85952);
                g.drawString("下野", 12 + 30 * col, 32 + 25 * row, 20);
                g.setColor(0);
            }
        } else {
            g.drawImage(Resources.cursorImage, 6 + 30 * col, 35 + 25 * row, 20);
        }
        message = new StringBuffer().append("撤退武将 ").append(activeGeneral.name).toString();
    }

    /**
     * The picture is chosen by the tactic index; for example, tactic 3 loads "/jc3.png". The index
     * is reset to 0 after drawing, which is why a successful useTactic leaves it set.
     */
    public final void drawTacticInfo(Graphics g) {
        StringBuffer sb = new StringBuffer();
        Image scrollBg = Resources.loadImage(sb.append("/jc").append(tacticIndex).append(".png").toString());
        g.drawImage(Resources.retreatBack, 0, 0, 20);
        g.drawImage(scrollBg, 0, 34, 20);
        Painter.drawFrame(g, (byte) 0, (byte) 1);
        g.drawImage(Resources.bottomBar, 0, 157, 20);
        g.drawString(battleData.resultMessage, 66, 123, 17);
        Painter.drawTitle(g, new StringBuffer().append("使用计策: ").append(Painter.strategies[tacticIndex]).toString());
        tacticIndex = 0;
    }

    /**
     * Draws 13 rows of 11 cells from the low 4 bits of each cell; the high bits are flags. Types
     * 1, 3 and 4 share tile 1, and 7 to 12 share tile 6. Type 5 draws tile 3 under tile 4. Type 6
     * uses tile 5, and 13 to 15 use the tile with their own number.
     */
    public final void drawTerrain(Graphics g) {
        for (byte row = 0; row < 13; row++) {
            for (byte col = 0; col < 11; col++) {
                int tile;
                byte terrainId = (byte) (Terrain.cells[row + mapViewY][col + mapViewX] & 0xf);
                switch (terrainId) {
                    case 0:
                        tile = 0;
                        break;
                    case 5:
                        g.drawImage(Resources.terrainImages[3], col * 12, row * 12, 20);
                        tile = 4;
                        break;
                    case 1:
                    case 3:
                    case 4:
                        tile = 1;
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        tile = 6;
                        break;
                    case 6:
                        tile = 5;
                        break;
                    case 2:
                        tile = 2;
                        break;
                    default:
                        tile = terrainId;
                        break;
                }
                g.drawImage(Resources.terrainImages[tile], col * 12, row * 12, 20);
            }
        }
        g.drawImage(Resources.bottomBar, 0, 157, 20);
        g.setColor(0xffffff);
    }

    /**
     * Acts on the first open state in this order: heal prompt, village prompt, free cursor,
     * command bar, active command.
     */
    public final void confirmSelection() {
        if (healPrompt) {
            // Confirming healing costs 50 gold and adds a random non-negative amount to hp. A
            // result above maxHp, or a negative one, is set to maxHp.
            if (promptChoice == 0) {
                battleData.gold -= 50;
                activeGeneral.hp += Resources.roller.nextNonNegative();
                if (activeGeneral.hp > activeGeneral.maxHp || activeGeneral.hp < 0) {
                    activeGeneral.hp = activeGeneral.maxHp;
                }
                messageCode = 17;
            } else {
                promptChoice = 0;
                freeCursor = true;
            }
            healPrompt = false;
            return;
        }
        if (villagePrompt) {
            if (promptChoice == 0) {
                // Uses the general's absolute cell, where finishMove has just put it. Type 4
                // offers treatment; types 1 and 3 only refresh the battle.
                battleData.selectedTerrain = (byte) (Terrain.cells[cursorY][cursorX] & 0xf);
                if (battleData.selectedTerrain == 4) {
                    startTreatment();
                } else {
                    battleData.refresh();
                }
            } else {
                promptChoice = 0;
                freeCursor = true;
            }
            villagePrompt = false;
            return;
        }
        if (freeCursor) {
            selectUnit();
            return;
        }
        if (showCommandMenu) {
            // The tactic command (order 1) is refused for a general whose state is above 3, and
            // the command bar stays open.
            if (order == 1 && battleData.unitStates[activeFlag] > 3) {
                return;
            }
            showCommandMenu = false;
            handleCommand(order);
            order = 0;
            commandActive = true;
            return;
        }
        if (commandActive) {
            if (manualSel) {
                finishMove();
                return;
            }
            if (scouting) {
                inspectGeneral();
                return;
            }
            if (attacking) {
                attackTarget();
                return;
            }
            if (usingTactic) {
                useTactic();
                return;
            }
            if (retreating) {
                confirmRetreat();
                retreatIndex = 0;
            }
        }
    }

    /**
     * Treatment needs a hurt general and at least the 50 gold that confirming will deduct.
     * Otherwise message 15 or 16 is shown.
     */
    public final void startTreatment() {
        if (activeGeneral.hp == activeGeneral.maxHp) {
            messageCode = 15;
            return;
        }
        if (battleData.gold < 50) {
            messageCode = 16;
            return;
        }
        promptText = "是否对武将进行治疗?";
        healPrompt = true;
    }

    /**
     * An occupant value of 1 leads to a search of player positions, and 2 means an enemy. Only a
     * general in state 0 can be selected. The loop does not stop, so the last match wins. Its cell
     * becomes cursorX/Y, which later commands use as their origin.
     */
    public final void selectUnit() {
        if (battleData.occupantAt(Terrain.cells[cursorOffY + mapViewY][cursorOffX + mapViewX]) == 1) {
            for (byte i = 0; i < battleData.unitCount; i++) {
                if (battleData.generalPositions[i].x == (byte) (cursorOffX + mapViewX)
                        && battleData.generalPositions[i].y == (byte) (cursorOffY + mapViewY)
                        && battleData.unitStates[i] == 0) {
                    freeCursor = false;
                    showCommandMenu = true;
                    activeGeneral = battleData.units[i];
                    cursorX = battleData.generalPositions[i].x;
                    cursorY = battleData.generalPositions[i].y;
                    activeFlag = i;
                }
            }
            message = "请选择执行的命令";
            return;
        }
        if (battleData.occupantAt(Terrain.cells[cursorOffY + mapViewY][cursorOffX + mapViewX]) == 2) {
            message = "敌方武将!";
            return;
        }
        message = "选择武将下命令";
    }

    /**
     * Commits the move and sets bit 0x40 on the destination cell; starting a move clears the top
     * two bits of the origin with & 0x3f.
     */
    public final void finishMove() {
        battleData.generalPositions[activeFlag].x = cursorX;
        battleData.generalPositions[activeFlag].y = cursorY;
        Terrain.cells[cursorY][cursorX] |= 0x40;
        commandActive = false;
        manualSel = false;
        moved = false;
        // During placement, the next general is queued and the next paint loads it through
        // beginPlayerTurn. After the last one, play starts with the free cursor.
        if (!initDone) {
            if (activeFlag == battleData.unitCount - 1) {
                initDone = true;
                activeFlag = 0;
                freeCursor = true;
                stepsLeft = 3;
                return;
            }
            commandActive = true;
            manualSel = true;
            activeFlag++;
            generalLoaded = false;
            return;
        }
        // After a normal move onto terrain type 1, 3 or 4, the player is asked whether to enter
        // the village.
        if (isMovableTerrain(Terrain.cells[cursorY][cursorX])) {
            promptText = "是否进入村庄?";
            System.out.println("into");
            villagePrompt = true;
            return;
        }
        freeCursor = true;
    }

    /**
     * True only for terrain types 1, 3 and 4; flag bits above the low 4 are ignored.
     */
    public final boolean isMovableTerrain(byte terrainCode) {
        byte base;
        if ((base = (byte) (terrainCode & 0xf)) != 3 && base != 4 && base != 1) {
            return false;
        }
        return true;
    }

    /**
     * Enemy cells are checked before player cells. If no unit matches, scouting mode stays open
     * and nothing changes.
     */
    public final void inspectGeneral() {
        if (battleData.occupantAt(Terrain.cells[cursorOffY + mapViewY][cursorOffX + mapViewX]) == 2) {
            for (byte i = 0; i < battleData.enemyCount; i++) {
                if (battleData.enemyPositions[i].x == (byte) (cursorOffX + mapViewX)
                        && battleData.enemyPositions[i].y == (byte) (cursorOffY + mapViewY)) {
                    activeGeneral = battleData.enemies[i];
                    showGeneralInfo = true;
                    return;
                }
            }
        } else if (battleData.occupantAt(Terrain.cells[cursorOffY + mapViewY][cursorOffX + mapViewX]) == 1) {
            for (byte i = 0; i < battleData.unitCount; i++) {
                if (battleData.generalPositions[i].x == (byte) (cursorOffX + mapViewX)
                        && battleData.generalPositions[i].y == (byte) (cursorOffY + mapViewY)) {
                    activeGeneral = battleData.units[i];
                    showGeneralInfo = true;
                    return;
                }
            }
        }
    }

    /**
     * Needs an enemy on the cursor cell exactly one orthogonal step from the active general, and
     * at least 2 mobility. On success it spends 2 mobility and sets battlePending for paint to
     * start the fight.
     */
    public final void attackTarget() {
        if (battleData.occupantAt(Terrain.cells[cursorOffY + mapViewY][cursorOffX + mapViewX]) == 2
                && isAdjacentToTarget()) {
            if (battleData.mobility < 2) {
                message = "机动力不足";
                attacking = false;
                commandActive = false;
                freeCursor = true;
                return;
            }
            for (byte i = 0; i < battleData.enemyCount; i++) {
                if (battleData.enemyPositions[i].x == (byte) (cursorOffX + mapViewX)
                        && battleData.enemyPositions[i].y == (byte) (mapViewY + cursorOffY)) {
                    targetGeneral = battleData.enemies[i];
                    battleData.mobility -= 2;
                    battlePending = true;
                    return;
                }
            }
        } else {
            message = "攻击无效!";
            attacking = false;
            commandActive = false;
            freeCursor = true;
        }
    }

    /**
     * Works in two steps. The first confirm, in the strategy grid, checks the tactic's cost
     * against mobility and closes the grid. The second confirm applies the tactic at the cursor
     * cell.
     */
    public final void useTactic() {
        int tacticCost = 0;
        if (showStrategyMenu) {
            tacticCost = (byte) battleData.tacticCost(tacticIndex);
            if (tacticCost > battleData.mobility) {
                message = "机动力不足";
                showStrategyMenu = false;
                usingTactic = false;
                tacticIndex = 0;
                commandActive = false;
                freeCursor = true;
                return;
            }
            showStrategyMenu = false;
            message = "选择计策实施地点";
            return;
        }
        // Tactic 11 is handled differently: it targets a cell whose whole value is 5, meaning
        // terrain 5 with no flag bits. It needs at least 100 troops, spends them and marks the
        // cell with bit 0x20.
        if (tacticIndex != 11) {
            if (battleData.occupantAt(Terrain.cells[cursorOffY + mapViewY][cursorOffX + mapViewX]) == 2) {
                for (byte i = 0; i < battleData.enemyCount; i++) {
                    if (battleData.enemyPositions[i].x == (byte) (cursorOffX + mapViewX)
                            && battleData.enemyPositions[i].y == (byte) (cursorOffY + mapViewY)) {
                        if (battleData.canUseTactic(activeFlag, i, tacticIndex, true)) {
                            showTacticInfo = true;
                            targetGeneral = battleData.enemies[i];
                            int damage;
                            // On a hit, the general gains experience equal to the troops the
                            // target lost: 800 falling to 650 gives 150. Mobility is deducted
                            // whether the tactic hits or fails.
                            if ((damage = battleData.tacticDamage(activeGeneral, targetGeneral, tacticIndex, battleData.enemyFood)) > 0) {
                                battleData.applyTactic(damage, tacticIndex);
                                short troopsBefore = targetGeneral.troops;
                                battleData.damageUnit(targetGeneral, battleData.enemyStates, i, activeFlag, damage, true);
                                activeGeneral.experience += troopsBefore - targetGeneral.troops;
                                Resources.roller.updateRank(activeGeneral);
                            } else {
                                battleData.resultMessage = "计策实施失败!";
                            }
                            battleData.mobility -= battleData.tacticCost(tacticIndex);
                            usingTactic = false;
                            commandActive = false;
                            freeCursor = true;
                        } else {
                            message = "此地无法使用该计策";
                            usingTactic = false;
                            commandActive = false;
                            freeCursor = true;
                            tacticIndex = 0;
                        }
                    }
                }
            }
        } else if (Terrain.cells[cursorOffY + mapViewY][cursorOffX + mapViewX] == 5) {
            if (activeGeneral.troops >= 100) {
                showTacticInfo = true;
                battleData.mobility -= battleData.tacticCost(tacticIndex);
                battleData.resultMessage = "埋伏完毕";
                usingTactic = false;
                tacticIndex = 0;
                commandActive = false;
                freeCursor = true;
                activeGeneral.troops -= 100;
                Terrain.cells[cursorOffY + mapViewY][cursorOffX + mapViewX] |= 0x20;
            }
        }
    }

    /**
     * A lord retreat ends the phase with true and locks the retreat. Any other general is sent to
     * the chosen city id and normal browsing resumes.
     */
    public final void confirmRetreat() {
        if (lordRetreat) {
            retreatLocked = true;
            battleData.endPhase(true);
            return;
        }
        battleData.addUnit(activeGeneral, battleData.cityIds[retreatIndex], true);
        retreating = false;
        resetFlags();
    }

    /**
     * Undoes the current mode. While a move is in progress, the first cancel after moving puts the
     * general back and restores mobility; a second cancel leaves move mode and sets bit 0x40 on
     * the saved cell again.
     */
    public final void cancelAction() {
        if (commandActive) {
            order = 0;
            if (scouting) {
                scouting = false;
                commandActive = false;
                freeCursor = true;
            } else if (manualSel) {
                // During placement, cancel returns the general to its start cell with 3 steps
                // again, without leaving placement.
                if (!initDone) {
                    battleData.generalPositions[activeFlag].x = savedPosition.x;
                    battleData.generalPositions[activeFlag].y = savedPosition.y;
                    stepsLeft = 3;
                    cursorX = savedPosition.x;
                    cursorY = savedPosition.y;
                    cursorOffX = (byte) (cursorX - mapViewX);
                    cursorOffY = (byte) (cursorY - mapViewY);
                    return;
                }
                if (moved) {
                    moved = false;
                    cursorX = savedPosition.x;
                    cursorY = savedPosition.y;
                    battleData.mobility = savedMobility;
                    battleData.generalPositions[activeFlag].x = cursorX;
                    battleData.generalPositions[activeFlag].y = cursorY;
                    cursorOffX = (byte) (cursorX - mapViewX);
                    cursorOffY = (byte) (cursorY - mapViewY);
                } else {
                    commandActive = false;
                    manualSel = false;
                    freeCursor = true;
                    Terrain.cells[savedPosition.y][savedPosition.x] |= 0x40;
                }
            } else if (usingTactic) {
                showStrategyMenu = false;
                tacticIndex = 0;
                showCommandMenu = true;
                order = 0;
                usingTactic = false;
                commandActive = false;
                freeCursor = true;
            } else if (attacking) {
                attacking = false;
                showCommandMenu = true;
            } else if (retreating && !retreatLocked) {
                message = "";
                retreating = false;
                lordRetreat = false;
                commandActive = false;
                freeCursor = true;
            }
        }
        if (showCommandMenu) {
            showCommandMenu = false;
            freeCursor = true;
        }
    }

    /**
     * The command bar has six entries and wraps: left from 0 goes to 5 and right from 5 goes to 0.
     * The highlight is drawn at x = 21 * order.
     */
    public final void handleMenu(int direction) {
        switch (direction) {
            case 4:
                if (order > 0) {
                    order--;
                    return;
                }
                order = 5;
                return;
            case 6:
                if (order < 5) {
                    order++;
                    return;
                }
                order = 0;
                break;
            default:
                break;
        }
    }

    /**
     * During placement, movement stops once stepsLeft reaches 0. The map edges come from
     * Terrain.width and Terrain.height. moved is set even when the step is refused.
     */
    public final void moveGeneral(int direction) {
        if (!initDone && stepsLeft < 1) {
            return;
        }
        switch (direction) {
            case 2:
                if (cursorY > 0) {
                    moveGeneralUp();
                }
                break;
            case 4:
                if (cursorX > 0) {
                    moveGeneralLeft();
                }
                break;
            case 6:
                if (cursorX < Terrain.width - 1) {
                    moveGeneralRight();
                }
                break;
            case 8:
                if (cursorY < Terrain.height - 1) {
                    moveGeneralDown();
                }
                break;
            default:
                break;
        }
        moved = true;
    }

    /**
     * A step is taken only into a cell with occupant value 0 whose move cost fits the current
     * mobility, and this check also applies during placement. The cursor offset moves until it
     * reaches the screen edge, and then the view scrolls. Placement spends a step instead of
     * mobility.
     */
    public final void moveGeneralUp() {
        int cost;
        if (battleData.occupantAt(Terrain.cells[cursorY - 1][cursorX]) == 0
                && (cost = battleData.moveCost(Terrain.cells[cursorY - 1][cursorX], activeGeneral.armyType)) <= battleData.mobility) {
            if (cursorOffY > 0) {
                cursorOffY--;
            } else if (mapViewY > 0) {
                mapViewY--;
            }
            battleData.generalPositions[activeFlag].y = (byte) (cursorOffY + mapViewY);
            cursorY = battleData.generalPositions[activeFlag].y;
            if (initDone) {
                battleData.mobility -= cost;
                return;
            }
            stepsLeft--;
        }
    }

    /**
     * Same as moveGeneralUp, but one cell to the left; the view scrolls once the offset reaches
     * column 0.
     */
    public final void moveGeneralLeft() {
        int cost;
        if (battleData.occupantAt(Terrain.cells[cursorY][cursorX - 1]) == 0
                && (cost = battleData.moveCost(Terrain.cells[cursorY][cursorX - 1], activeGeneral.armyType)) <= battleData.mobility) {
            if (cursorOffX > 0) {
                cursorOffX--;
            } else if (mapViewX > 0) {
                mapViewX--;
            }
            battleData.generalPositions[activeFlag].x = (byte) (cursorOffX + mapViewX);
            cursorX = battleData.generalPositions[activeFlag].x;
            if (initDone) {
                battleData.mobility -= cost;
                return;
            }
            stepsLeft--;
        }
    }

    /**
     * The offset stops at column 10; beyond that the view scrolls while mapViewX is below width -
     * 12.
     */
    public final void moveGeneralRight() {
        int cost;
        if (battleData.occupantAt(Terrain.cells[cursorY][cursorX + 1]) == 0
                && (cost = battleData.moveCost(Terrain.cells[cursorY][cursorX + 1], activeGeneral.armyType)) <= battleData.mobility) {
            if (cursorOffX < 10) {
                cursorOffX++;
            } else if (mapViewX < Terrain.width - 12) {
                mapViewX++;
            }
            battleData.generalPositions[activeFlag].x = (byte) (cursorOffX + mapViewX);
            cursorX = battleData.generalPositions[activeFlag].x;
            if (initDone) {
                battleData.mobility -= cost;
                return;
            }
            stepsLeft--;
        }
    }

    /**
     * The offset stops at row 11; beyond that the view scrolls while mapViewY is below height -
     * 13.
     */
    public final void moveGeneralDown() {
        int cost;
        if (battleData.occupantAt(Terrain.cells[cursorY + 1][cursorX]) == 0
                && (cost = battleData.moveCost(Terrain.cells[cursorY + 1][cursorX], activeGeneral.armyType)) <= battleData.mobility) {
            if (cursorOffY < 11) {
                cursorOffY++;
            } else if (mapViewY < Terrain.height - 13) {
                mapViewY++;
            }
            battleData.generalPositions[activeFlag].y = (byte) (cursorOffY + mapViewY);
            cursorY = battleData.generalPositions[activeFlag].y;
            if (initDone) {
                battleData.mobility -= cost;
                return;
            }
            stepsLeft--;
        }
    }

    /**
     * Moves the free cursor offset within columns 0 to 10 and rows 0 to 11, and scrolls the view
     * at the edges using the same limits as the move methods.
     */
    public final void scrollCursor(int direction) {
        switch (direction) {
            case 2:
                if (cursorOffY > 0) {
                    cursorOffY--;
                    break;
                }
                if (mapViewY > 0) {
                    mapViewY--;
                }
                break;
            case 4:
                if (cursorOffX > 0) {
                    cursorOffX--;
                    break;
                }
                if (mapViewX > 0) {
                    mapViewX--;
                }
                break;
            case 6:
                if (cursorOffX < 10) {
                    cursorOffX++;
                    break;
                }
                if (mapViewX < Terrain.width - 12) {
                    mapViewX++;
                }
                break;
            case 8:
                if (cursorOffY < 11) {
                    cursorOffY++;
                    break;
                }
                if (mapViewY < Terrain.height - 13) {
                    mapViewY++;
                }
                break;
            default:
                break;
        }
        if (freeCursor) {
            message = "选择武将下命令";
        }
    }

    /**
     * Up moves only from the second row down. Left and right wrap across the whole list. Down is
     * undone if it passes the last entry: with 14 tactics, index 11 goes to 15 and returns to 11.
     */
    public final void moveTacticSelection(int direction) {
        switch (direction) {
            case 2:
                if (tacticIndex > 3) {
                    tacticIndex -= 4;
                    return;
                }
                break;
            case 4:
                if (--tacticIndex < 0) {
                    tacticIndex = (byte) (tacticCount - 1);
                    return;
                }
                break;
            case 6:
                if (++tacticIndex >= tacticCount) {
                    tacticIndex = 0;
                    return;
                }
                break;
            case 8:
                tacticIndex += 4;
                if (tacticIndex > tacticCount - 1) {
                    tacticIndex -= 4;
                }
                break;
            default:
                break;
        }
    }

    public final void moveRetreatSelection(int direction) {
        switch (direction) {
            case 4:
                // Left stops at the first city.
                if (--retreatIndex < 0) {
                    retreatIndex = 0;
                    return;
                }
                break;
            case 6:
                // One slot past the last city is an extra entry. It is reachable only when the
                // general's loyalty is not 100. Otherwise the index stays on the last city.
                if (++retreatIndex >= battleData.cityCount) {
                    if (activeGeneral.loyalty != 100) {
                        retreatIndex = battleData.cityCount;
                        return;
                    }
                    retreatIndex--;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the general at activeFlag once, then puts both cursors on it and saves its start cell
     * for cancel. It clears the top two flag bits of its cell and grants 3 steps. The message
     * showing the enemy's name and title is rebuilt on every call.
     */
    public final void beginPlayerTurn() {
        if (!generalLoaded) {
            activeGeneral = battleData.units[activeFlag];
            cursorX = battleData.generalPositions[activeFlag].x;
            cursorY = battleData.generalPositions[activeFlag].y;
            savedPosition.x = battleData.generalPositions[activeFlag].x;
            savedPosition.y = battleData.generalPositions[activeFlag].y;
            cursorOffX = (byte) (cursorX - mapViewX);
            cursorOffY = (byte) (cursorY - mapViewY);
            commandActive = true;
            manualSel = true;
            Terrain.cells[cursorY][cursorX] &= 0x3f;
            stepsLeft = 3;
            generalLoaded = true;
        }
        message = new StringBuffer().append("初始位置,可移三步(敌:")
                .append(Painter.enemyNames[battleData.enemyNameIndex]).append(Painter.enemyTitles[battleData.enemyTitleIndex])
                .append(")").toString();
    }

    /**
     * Runs the command chosen in the command bar. confirmSelection sets commandActive after this
     * returns.
     */
    public final void handleCommand(byte actionIndex) {
        switch (actionIndex) {
            case 0:
                manualSel = true;
                message = "武将移动";
                // Finds the general on the cursor cell and saves its cell and the current mobility
                // so cancelAction can undo the move.
                for (byte i = 0; i < battleData.unitCount; i++) {
                    if (battleData.generalPositions[i].x == cursorOffX + mapViewX
                            && battleData.generalPositions[i].y == cursorOffY + mapViewY) {
                        manualSel = true;
                        activeGeneral = battleData.units[i];
                        cursorX = (byte) (cursorOffX + mapViewX);
                        cursorY = (byte) (cursorOffY + mapViewY);
                        activeFlag = i;
                        savedPosition.x = cursorX;
                        savedPosition.y = cursorY;
                        savedMobility = battleData.mobility;
                        Terrain.cells[cursorY][cursorX] &= 0x3f;
                        return;
                    }
                }
                break;
            case 1:
                usingTactic = true;
                showStrategyMenu = true;
                tacticCount = battleData.availableStrategies(activeGeneral);
                return;
            case 2:
                // Attack mode opens only when bit 0x10 of the general's cell flags is set;
                // otherwise a message reports no adjacent enemy.
                if ((battleData.cellFlags(cursorX, cursorY) & 0x10) == 16) {
                    attacking = true;
                    return;
                }
                message = "邻近无敌方武将!";
                freeCursor = true;
                commandActive = false;
                return;
            case 3:
                scouting = true;
                message = "请选择要侦察的武将";
                return;
            case 4:
                retreating = true;
                // Retreating the first unit counts as a lord retreat.
                if (activeGeneral == battleData.units[0]) {
                    lordRetreat = true;
                }
                message = new StringBuffer().append("撤退武将 ").append(activeGeneral.name).toString();
                break;
            case 5:
                freeCursor = true;
                commandActive = false;
                message = "我军待机中...";
                // Waiting ends the player's turn and refreshes the battle.
                battleData.playerTurn = false;
                battleData.refresh();
                return;
            default:
                break;
        }
    }

    /**
     * cursorX - mapViewX is the active general's screen offset. For a general at offset (4,5), a
     * cursor at (5,5) gives distance 1 and is adjacent; (5,6) gives 2 and is not.
     */
    public final boolean isAdjacentToTarget() {
        if (Math.abs(cursorX - mapViewX - cursorOffX) + Math.abs(cursorY - mapViewY - cursorOffY) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Accepts cells within 12 columns and 13 rows of the view's top-left corner.
     */
    public final boolean isOnScreen(Position pos) {
        if (pos.x >= mapViewX && pos.y >= mapViewY && pos.x - mapViewX < 12 && pos.y - mapViewY < 13) {
            return true;
        }
        return false;
    }
}
