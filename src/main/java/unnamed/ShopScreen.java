/*
 * Runs the equipment shop for one general: a four-by-four grid of item ids, one column per
 * cellTable array, from which the player picks an item and pays for it. bind must run first, since
 * painting and buying read cellTable, city and selectedUnit. Keys move column and slot, and FIRE
 * opens a buy/cancel box. Confirming calls confirmChoice, which checks the general's stats and
 * then calls tryBuy to take the gold and fit the item. Each outcome goes back either by setting
 * parentScreen.state and calling refresh, or by calling owner.show with a matching code.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * 购买兵器界面
 */
public final class ShopScreen extends FullCanvas {

    /**
     * Receives show(1) on leaving, and show(0), show(2) or show(3) for results; only the MainGame
     * constructor sets it.
     */
    public MainGame owner;
    /**
     * Set by bind; its id selects the cell table, and outside standalone mode its gold pays for
     * purchases.
     */
    public City city = null;
    /**
     * While true, UP and DOWN do nothing, and LEFT and RIGHT toggle detailIndex instead of
     * changing column.
     */
    public boolean detailOpen = false;
    /**
     * 0 picks buy and 1 picks cancel; drawButtons puts the arrow at x 25 + 45 * detailIndex, so at
     * 25 or 70.
     */
    public byte detailIndex = 0;
    /**
     * Gets the bought item in weaponId or armorId; its attack and intelligence gate four item ids
     * in confirmChoice.
     */
    public General selectedUnit;
    /**
     * Row 0 to 3 inside the current column, kept in range by selectPrevious and selectNext and
     * reset to 0 whenever column changes.
     */
    public byte slot = 0;
    /**
     * Column 0 to 3, picking cellTable.column0 to column3; column 3 makes tryBuy set weaponId, and
     * any other column sets armorId.
     */
    public byte column = 0;
    public CellTable cellTable;
    /**
     * Cleared right before confirmChoice, so every later key is ignored; this class never sets it
     * back to true.
     */
    public boolean inputEnabled = true;
    /**
     * When true, the screen was built from a GameState. Results then go to parentScreen.state and
     * gold is taken from parentScreen. Otherwise owner.show and city gold are used.
     */
    public boolean standalone = false;
    public GameState parentScreen;

    public ShopScreen(MainGame p) {
        owner = p;
    }

    /**
     * In standalone mode owner stays null, so every exit and result path goes through
     * parentScreen.
     */
    public ShopScreen(GameState p) {
        parentScreen = p;
        standalone = true;
    }

    public final void paint(Graphics g) {
        drawPanel(g);
    }

    /**
     * Maps the raw key through getGameAction and repaints after every key that passes the
     * inputEnabled check.
     */
    public final void keyPressed(int keyCode) {
        if (!inputEnabled) {
            return;
        }
        int key = getGameAction(keyCode);
        switch (key) {
            case UP:
                if (!detailOpen) {
                    selectPrevious();
                }
                break;
            case LEFT:
                // At column 0, LEFT falls to the else branch, which acts only when the box is
                // open.
                if (!detailOpen && column > 0) {
                    --column;
                    slot = 0;
                } else {
                    // 切换确认框的选项
                    if (detailOpen) {
                        // ~0 & 1 is 1 and ~1 & 1 is 0, so the value flips between the two buttons.
                        detailIndex = (byte) (~detailIndex & 1);
                    }
                }
                break;
            case RIGHT:
                if (!detailOpen && column < 3) {
                    ++column;
                    slot = 0;
                } else {
                    // 切换确认框的选项
                    if (detailOpen) {
                        detailIndex = (byte) (~detailIndex & 1);
                    }
                }
                break;
            case DOWN:
                if (!detailOpen) {
                    selectNext();
                }
                break;
            case FIRE:
                if (inputEnabled) {
                    if (detailOpen) {
                        if (detailIndex == 0) {
                            // Cleared before the purchase, so a repeated FIRE cannot pay a second
                            // time.
                            inputEnabled = false;
                            confirmChoice();
                        } else {
                            // Choosing cancel leaves the shop the same way GAME_A does.
                            if (standalone) {
                                parentScreen.state = 10;
                                parentScreen.refresh();
                            } else {
                                owner.show(1);
                            }
                        }
                    } else {
                        // The first FIRE only opens the box and keeps detailIndex from its last
                        // use, so the arrow may start on cancel.
                        detailOpen = true;
                    }
                }
                break;
            // Leaves at once, even with the box open, and buys nothing.
            case GAME_A:
                if (standalone) {
                    parentScreen.state = 10;
                    parentScreen.refresh();
                } else {
                    owner.show(1);
                }
                break;
            default:
                break;
        }
        repaint();
    }

    /**
     * Must run before the first paint; standalone mode reads getSelfCellTable and the other mode
     * reads getCellTable, both keyed by city.id.
     */
    public final void bind(General selected, City city) {
        selectedUnit = selected;
        this.city = city;
        if (standalone) {
            cellTable = Resources.getSelfCellTable(city.id);
        } else {
            cellTable = Resources.getCellTable(city.id);
        }
    }

    /**
     * Lays the four items of the current column out as a 2x2 grid: slot y goes to grid column y %
     * 2 and grid row y / 2, so slot 3 puts its name at (71, 87) and its cost at (112, 87).
     */
    public final void drawPanel(Graphics g) {
        g.drawImage(Resources.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(Resources.panel, 0, 42, Graphics.TOP | Graphics.LEFT);

        Painter.drawFrame(g, (byte) 4, (byte) 1);
        Painter.drawTitle(g, "请选择购买的兵器");
        // The column cursor steps 30 pixels, so column 2 sits at x 75.
        g.drawImage(Resources.cursor, 15 + column * 30, 45, Graphics.TOP | Graphics.LEFT);

        // Face 64, style 0 and size 8 are the MIDP constants for a proportional, plain, small
        // font.
        Font font = Font.getFont(64, 0, 8);
        g.setFont(font);

        // The arrow sits beside its item's name, so for slot 1 it is at (66, 75) next to the name
        // at (71, 72).
        g.drawImage(Resources.arrow, 0 + 66 * (slot % 2), 75 + 15 * (slot / 2), Graphics.TOP | Graphics.LEFT);

        for (byte y = 0; y < 4; ++y) {
            // 高亮显示选中项
            if (y == slot) {
                g.setColor(0xf85952);
            } else {
                g.setColor(0xffffff);
            }

            // Each cell holds an item id, and getEquipment turns it into the name and cost shown.
            Equipment cell = Resources.getEquipment(getCellValue(column, y));

            g.drawString(cell.name, 5 + 66 * (y % 2), 72 + 15 * (y / 2), Graphics.TOP | Graphics.LEFT);
            g.drawString(String.valueOf(cell.cost), 46 + 66 * (y % 2), 72 + 15 * (y / 2), Graphics.TOP | Graphics.LEFT);
        }

        if (detailOpen) {
            drawButtons(g);
        }
    }

    /**
     * An x outside 0 to 3 returns 0; y indexes the array directly, so it must be valid for that
     * array.
     */
    public final byte getCellValue(byte x, byte y) {
        byte retval = 0;
        switch (x) {
            case 0:
                retval = cellTable.column0[y];
                break;
            case 1:
                retval = cellTable.column1[y];
                break;
            case 2:
                retval = cellTable.column2[y];
                break;
            case 3:
                retval = cellTable.column3[y];
                break;
        }
        return retval;
    }

    public final void drawButtons(Graphics g) {
        g.drawImage(Resources.arrow, 25 + 45 * detailIndex, 141, Graphics.TOP | Graphics.LEFT);
        g.drawImage(Resources.buyButton, 32, 135, Graphics.TOP | Graphics.LEFT);
        g.drawImage(Resources.cancelButton, 77, 135, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Results map the same way on both paths: bought is 11 or show(0), too little gold is 12 or
     * show(2), and stat too low is 13 or show(3). Types 15 and 23 need attack above 95, type 22
     * needs attack above 90, and type 30 needs intelligence above 90. The flag bits 1, 2, 4 and 8 are set
     * only after the gold is paid.
     */
    public final void confirmChoice() {
        byte unitType;
        // The item id is read once here and reused for every check below.
        if ((unitType = getCellValue(column, slot)) == 15 || unitType == 23) {
            // The limits are strict: an attack of exactly 95 is refused.
            if (selectedUnit.attack > 95) {
                if (tryBuy(unitType)) {
                    if (unitType == 15) {
                        Resources.flags |= 1;
                    } else if (unitType == 23) {
                        Resources.flags |= 2;
                    }
                    if (standalone) {
                        parentScreen.state = 11;
                        parentScreen.refresh();
                    } else {
                        owner.show(0);
                    }
                } else {
                    if (standalone) {
                        parentScreen.state = 12;
                        parentScreen.refresh();
                    } else {
                        owner.show(2);
                    }
                }
            } else {
                if (standalone) {
                    parentScreen.state = 13;
                    parentScreen.refresh();
                } else {
                    owner.show(3);
                }
            }
        } else {
            if (unitType == 22) {
                if (selectedUnit.attack > 90) {
                    if (tryBuy(unitType)) {
                        Resources.flags |= 4;
                        if (standalone) {
                            parentScreen.state = 11;
                            parentScreen.refresh();
                        } else {
                            owner.show(0);
                        }
                    } else {
                        if (standalone) {
                            parentScreen.state = 12;
                            parentScreen.refresh();
                        } else {
                            owner.show(2);
                        }
                    }
                } else {
                    if (standalone) {
                        parentScreen.state = 13;
                        parentScreen.refresh();
                    } else {
                        owner.show(3);
                    }
                }
            } else if (unitType == 30) {
                if (selectedUnit.intelligence > 90) {
                    if (tryBuy(unitType)) {
                        Resources.flags |= 8;
                        if (standalone) {
                            parentScreen.state = 11;
                            parentScreen.refresh();
                        } else {
                            owner.show(0);
                        }
                    } else {
                        if (standalone) {
                            parentScreen.state = 12;
                            parentScreen.refresh();
                        } else {
                            owner.show(2);
                        }
                    }
                } else {
                    if (standalone) {
                        parentScreen.state = 13;
                        parentScreen.refresh();
                    } else {
                        owner.show(3);
                    }
                }
            } else {
                if (tryBuy(unitType)) {
                    if (standalone) {
                        parentScreen.state = 11;
                        parentScreen.refresh();
                    } else {
                        owner.show(0);
                    }
                } else {
                    if (standalone) {
                        parentScreen.state = 12;
                        parentScreen.refresh();
                    } else {
                        owner.show(2);
                    }
                }
            }
        }
    }

    // 尝试购买兵种,并返回成功或失败
    public final boolean tryBuy(byte unitType) {
        Equipment unit = Resources.getEquipment(unitType);

        if (standalone) {
            // Equal gold is enough, so 120 gold buying an item that costs 120 leaves 0; on failure
            // nothing changes and false is returned.
            if (parentScreen.gold >= unit.cost) {
                parentScreen.gold -= unit.cost;
                // The column the item was picked from, not its id, decides which slot it fills.
                if (column == 3) {
                    selectedUnit.weaponId = unitType;
                } else {
                    selectedUnit.armorId = unitType;
                }
                return true;
            }
        } else {
            if (city.gold >= unit.cost) {
                city.gold -= unit.cost;
                if (column == 3) {
                    selectedUnit.weaponId = unitType;
                } else {
                    selectedUnit.armorId = unitType;
                }
                return true;
            }
        }

        return false;
    }

    // 选择上一项兵种
    public final void selectPrevious() {
        // Stops at 0 rather than wrapping.
        if (slot > 0) {
            --slot;
        }
    }

    // 选择下一项兵种
    public final void selectNext() {
        // Stops at 3, the last row.
        if (slot < 3) {
            ++slot;
        }
    }
}
