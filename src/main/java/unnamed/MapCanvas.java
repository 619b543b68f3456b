/*
 * Shows a header for the cursor city and a scrolling list whose rows depend on mode, and turns key
 * presses into orders. keyPressed dispatches by mode: mode 1 moves the city cursor, mode 2 picks a
 * command that runCommand starts, modes 3 to 5 go through listKey and mode 6 through suppliesKey,
 * which ends in march(). Screens opened from here come back through MainGame.back(), which calls
 * back() to restore the command menu. Mode 0 ignores keys, and both mode 0 and mode 7 hand control
 * to the game loop through wakeWaiters.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 地图 - the strategic map screen: the 36 cities as a list with a cursor, the command menu of an own
 * city and its pickers. Keys count only in the player's turn and while an army is shown.
 */
public final class MapCanvas extends FullCanvas {
    /**
     * Order matters: runCommand switches on the index, and index 8 falls to the default case.
     */
    public static final String COMMANDS[] = {"出征", "交易", "输送", "赏赐", "兵器", "外交", "存档", "读档", "结束"};
    public MainGame game;
    // 0 电脑回合, 1 地图, 2 命令, 3 目标城市, 4 武将, 5 出征武将, 6 粮草金子, 7 同盟期满
    public byte mode = 0;
    // 光标城市 1..36
    public byte cityIndex = 1;
    /**
     * Index of the last command started; back() and GAME_A put the menu cursor back on it.
     */
    public byte command = 0;
    // 命令或列表中的光标
    public byte index = 0;
    /**
     * Filled by runCommand for 出征 and 输送; only the first targetCount entries are valid.
     */
    public City targets[] = new City[36];
    public byte targetCount = 0;
    public City target;
    /**
     * Up to 10 generals for modes 4 and 5; chosen is parallel to it.
     */
    public General people[] = new General[10];
    public byte peopleCount = 0;
    public boolean chosen[] = new boolean[10];
    public byte chosenCount = 0;
    // 0 粮食, 1 金子
    public byte row = 0;
    /**
     * Which of the four digit counters in a row is being edited.
     */
    public byte digit = 0;
    /**
     * Per row, digit counters that roller.decodeValue turns into an amount in march().
     */
    public byte amounts[][] = new byte[2][4];
    public String turnName = "";
    /**
     * A one-off message on the bottom line; the next key press clears it.
     */
    public String notice;
    /**
     * The army whose alliance ran out, drawn in mode 7.
     */
    public Army shownArmy;

    public MapCanvas(MainGame game) {
        this.game = game;
    }

    /**
     * The player's turn: the cursor goes to an own city if it is not on one.
     */
    public final void startTurn() {
        Army p = game.playerTroop;
        // The cursor moves to the first own city when it is outside 1..36 or on a city the player
        // does not own. An army with no city leaves it where it is.
        if ((cityIndex < 1 || cityIndex > 36 || Resources.cities[cityIndex].ownerId != p.leaderId) && p.cityCount > 0) {
            cityIndex = p.cities[0].id;
        }
        turnName = p.name;
        notice = null;
        mode = 1;
        repaint();
    }

    /**
     * Back from a screen an order opened: the command menu of the city, if it is still own.
     */
    public final void back() {
        // If the city was lost meanwhile, only the map list is shown.
        if (Resources.cities[cityIndex].ownerId == game.playerTroop.leaderId) {
            mode = 2;
            index = command;
        } else {
            mode = 1;
        }
        repaint();
    }

    /**
     * GameLoop waits after this; the next key wakes it.
     */
    public final void showArmy(Army army) {
        shownArmy = army;
        // Mode 7 draws the expiry message, and the next key wakes the loop.
        mode = 7;
        game.setCurrent(this);
    }

    public final void keyPressed(int key) {
        int action = getGameAction(key);
        // Mode 7 takes any key, even one with no game action, and hands control back.
        if (mode == 7) {
            mode = 0;
            repaint();
            game.loop.wakeWaiters();
            return;
        }
        if (mode == 0) {
            return;
        }
        // Any key that gets past mode 0 clears the notice first.
        notice = null;
        if (mode == 1) {
            if (action == UP) {
                // The cursor wraps: up from 1 goes to 36, and down from 36 goes to 1.
                cityIndex = (byte) (cityIndex > 1 ? cityIndex - 1 : 36);
            } else if (action == DOWN) {
                cityIndex = (byte) (cityIndex < 36 ? cityIndex + 1 : 1);
            } else if (action == FIRE && Resources.cities[cityIndex].ownerId == game.playerTroop.leaderId) {
                mode = 2;
                index = 0;
            }
        } else if (mode == 2) {
            if (action == UP) {
                // Adding length - 1 moves up with wraparound, so from 0 the cursor goes to 8.
                index = (byte) ((index + COMMANDS.length - 1) % COMMANDS.length);
            } else if (action == DOWN) {
                index = (byte) ((index + 1) % COMMANDS.length);
            } else if (action == GAME_A) {
                mode = 1;
            } else if (action == FIRE) {
                command = index;
                runCommand();
            }
        } else if (mode == 6) {
            suppliesKey(action);
        } else {
            listKey(action);
        }
        repaint();
    }

    public final void runCommand() {
        City c = Resources.cities[cityIndex];
        Army p = game.playerTroop;
        game.city = c;
        // Each command starts with an empty list and the cursor on row 0.
        index = 0;
        targetCount = 0;
        peopleCount = 0;
        switch (command) {
        case 0:
            // Targets are neighbouring cities that neither the player nor an ally owns, empty
            // cities included.
            CityGroup group = Resources.findGroup(c.id);
            for (byte i = 0; i < group.count; i++) {
                City t = Resources.cities[group.cityIds[i]];
                if (t.ownerId != p.leaderId && !allied(t.ownerId)) {
                    targets[targetCount++] = t;
                }
            }
            // At least two officers are needed, because listKey keeps one in the city.
            if (targetCount == 0 || c.garrisonCount < 2) {
                notice = "无法出征!";
            } else {
                mode = 3;
            }
            break;
        case 1:
            ShopScreen2 trade = new ShopScreen2(game);
            trade.setCity(c);
            game.setCurrent(trade);
            break;
        case 2:
            // Every other own city is a target.
            for (byte i = 0; i < p.cityCount; i++) {
                if (p.cities[i] != c) {
                    targets[targetCount++] = p.cities[i];
                }
            }
            if (targetCount == 0) {
                notice = "没有可输送的城市!";
            } else {
                mode = 3;
            }
            break;
        case 3:
        case 4:
            // 赏赐 (3) leaves out the ruler himself, while 兵器 (4) lists every officer.
            for (byte i = 0; i < c.garrisonCount; i++) {
                if (command == 4 || c.officers[i].id != p.leaderId) {
                    people[peopleCount++] = c.officers[i];
                }
            }
            if (peopleCount == 0) {
                notice = "没有可选的武将!";
            } else {
                mode = 4;
            }
            break;
        case 5:
            game.setCurrent(new PartySelectCanvas(game));
            break;
        case 6:
        case 7:
            SaveScreen s = new SaveScreen(game);
            // 22 means saving and 23 loading; handleCommand reads the mode back through
            // game.saveScreen.
            s.mode = (byte) (command == 6 ? 22 : 23);
            game.saveScreen = s;
            game.setCurrent(s);
            break;
        default:
            // Mode 0 hands the turn to the waiting game loop.
            mode = 0;
            game.loop.wakeWaiters();
            break;
        }
    }

    /**
     * Target cities (mode 3), one general (mode 4), the generals who march (mode 5, last row 确定).
     */
    public final void listKey(int action) {
        City c = Resources.cities[cityIndex];
        // Rows per mode: mode 5 has one extra row for 确定.
        int count = mode == 3 ? targetCount : mode == 4 ? peopleCount : peopleCount + 1;
        if (action == UP && index > 0) {
            index--;
        } else if (action == DOWN && index < count - 1) {
            index++;
        } else if (action == GAME_A) {
            if (mode == 5) {
                mode = 3;
            } else {
                mode = 2;
            }
            index = mode == 2 ? command : 0;
        } else if (action == FIRE) {
            if (mode == 3) {
                // For 输送 the target goes to TransferScreen. For 出征 the whole garrison becomes the
                // list, none of them chosen.
                target = targets[index];
                if (command == 2) {
                    TransferScreen transfer = new TransferScreen(game);
                    transfer.setCities(c, target);
                    game.setCurrent(transfer);
                } else {
                    for (byte i = 0; i < c.garrisonCount; i++) {
                        people[i] = c.officers[i];
                        chosen[i] = false;
                    }
                    peopleCount = c.garrisonCount;
                    chosenCount = 0;
                    mode = 5;
                    index = 0;
                }
            } else if (mode == 4) {
                // game.general is set for callbacks such as reward and show that run after the
                // screen closes.
                game.general = people[index];
                if (command == 3) {
                    GiftSelectCanvas gift = new GiftSelectCanvas(game);
                    gift.setData(people[index], c);
                    game.setCurrent(gift);
                } else {
                    ShopScreen shop = new ShopScreen(game);
                    shop.bind(people[index], c);
                    game.setCurrent(shop);
                }
            } else if (index < peopleCount) {
                // One general stays in the city; at most 10 march.
                if (chosen[index]) {
                    chosen[index] = false;
                    chosenCount--;
                } else if (chosenCount < peopleCount - 1 && chosenCount < 10) {
                    chosen[index] = true;
                    chosenCount++;
                }
            } else if (chosenCount > 0) {
                mode = 6;
                row = 0;
                digit = 0;
                amounts = new byte[2][4];
            }
        }
    }

    /**
     * Food (row 0) and gold (row 1) to take, entered as GiftSelectCanvas and ShopScreen2 do.
     */
    public final void suppliesKey(int action) {
        City c = Resources.cities[cityIndex];
        if (action == UP) {
            // When exceedsSum reports the amount past the city's food or gold, the increment is
            // undone at once.
            Resources.roller.incrementCounter(amounts[row], digit);
            if (Resources.roller.exceedsSum(row == 0 ? c.food : c.gold, amounts[row])) {
                Resources.roller.decrementCounter(amounts[row], digit);
            }
        } else if (action == DOWN) {
            Resources.roller.decrementCounter(amounts[row], digit);
        } else if (action == LEFT) {
            // LEFT and RIGHT move between digits through the roller.
            digit = Resources.roller.incrementLevel(digit);
        } else if (action == RIGHT) {
            digit = Resources.roller.decrementLevel(digit);
        } else if (action == GAME_A) {
            // GAME_A goes from gold back to food, and from food back to the generals.
            if (row == 1) {
                row = 0;
            } else {
                mode = 5;
                index = 0;
            }
        } else if (action == FIRE) {
            // FIRE on food moves to gold at the first digit; FIRE on gold marches.
            if (row == 0) {
                row = 1;
                digit = 0;
            } else {
                march();
            }
        }
    }

    /**
     * 出征: the chosen generals leave the city (the ruler first). An empty target joins the army at
     * once, as Battle.addUnit does; any other opens the siege.
     */
    public final void march() {
        City c = Resources.cities[cityIndex];
        Army p = game.playerTroop;
        General list[] = new General[10];
        byte n = 0;
        // Two passes put the ruler first, so list[0] leads the battle and governs a captured city.
        for (byte i = 0; i < peopleCount; i++) {
            if (chosen[i] && people[i].id == p.leaderId) {
                list[n++] = people[i];
            }
        }
        for (byte i = 0; i < peopleCount; i++) {
            if (chosen[i] && people[i].id != p.leaderId) {
                list[n++] = people[i];
            }
        }
        byte k = 0;
        c.troopTotal = 0;
        // Officers who stay are packed to the front of c.officers and the troop total is
        // recounted; the freed slots become null.
        for (byte i = 0; i < peopleCount; i++) {
            if (!chosen[i]) {
                c.officers[k++] = people[i];
                c.troopTotal += people[i].troops;
            }
        }
        for (byte i = k; i < peopleCount; i++) {
            c.officers[i] = null;
        }
        c.garrisonCount = k;
        // If the governor marches, officers[0] takes over; listKey always leaves at least one
        // officer behind.
        for (byte i = 0; i < n; i++) {
            if (list[i].id == c.governorId) {
                c.governorId = c.officers[0].id;
                c.governorName = c.officers[0].name;
            }
        }
        short food = Resources.roller.decodeValue(amounts[0]);
        short gold = Resources.roller.decodeValue(amounts[1]);
        // Supplies leave the city before the outcome is known.
        c.food -= food;
        c.gold -= gold;
        mode = 1;
        // Owner 0: the city is taken without a fight, and its stores are capped at 9999.
        if (target.ownerId == 0) {
            for (byte i = 0; i < n; i++) {
                target.officers[target.garrisonCount++] = list[i];
                target.troopTotal += list[i].troops;
            }
            target.food = (short) Math.min(9999, target.food + food);
            target.gold = (short) Math.min(9999, target.gold + gold);
            p.cities[p.cityCount++] = target;
            target.ownerId = p.leaderId;
            target.rulerName = p.name;
            target.governorId = list[0].id;
            target.governorName = list[0].name;
            game.result(list[0], target.name + "已归我军所有!");
        } else {
            // Clears the last siege's defeat data so that returnToMap sees only this battle's.
            game.defeatState = 0;
            game.defeatedArmy = null;
            // The siege map is loaded before the battle is built, as begin() expects.
            Resources.roller.loadSiegeMap(target.id);
            new Battle(game.sango, game, p.leaderId, c, target, list, n, food, gold).begin();
        }
    }

    /**
     * True if the lord leaderId leads an army allied with the player (an Alliance with its armyId).
     */
    public final boolean allied(short leaderId) {
        for (byte i = 0; i < Alliance.count; i++) {
            // Each alliance is checked in turn; with no alliances the answer is false.
            if (Resources.armies[Resources.alliances[i].armyId].leaderId == leaderId) {
                return true;
            }
        }
        return false;
    }

    public final void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int fh = font.getHeight();
        g.setFont(font);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        City c = Resources.cities[cityIndex];
        g.setColor(0xFFFFFF);
        g.drawString(Resources.year + "年" + Resources.turn + "月 " + turnName + (mode == 0 ? "行动中" : ""), 2, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString(c.name + " 君主:" + (c.rulerName == null ? "无" : c.rulerName) + " 太守:" + (c.governorName == null ? "无" : c.governorName), 2, fh, Graphics.TOP | Graphics.LEFT);
        g.drawString("金:" + c.gold + " 粮:" + c.food + " 武将:" + c.garrisonCount, 2, 2 * fh, Graphics.TOP | Graphics.LEFT);
        g.drawLine(0, 3 * fh + 1, w, 3 * fh + 1);
        int y = 3 * fh + 3;
        String rows[];
        int count;
        // The highlighted row is the list cursor, or the city cursor when the city list is shown.
        int selected = index;
        if (mode == 3) {
            rows = new String[targetCount];
            for (int i = 0; i < targetCount; i++) {
                rows[i] = targets[i].name + "  " + (targets[i].rulerName == null ? "空城" : targets[i].rulerName);
            }
            count = targetCount;
        } else if (mode == 4 || mode == 5) {
            rows = new String[peopleCount + 1];
            for (int i = 0; i < peopleCount; i++) {
                rows[i] = (mode == 5 && chosen[i] ? "*" : " ") + people[i].name + " 兵" + people[i].troops + " 忠" + people[i].loyalty;
            }
            rows[peopleCount] = "确定";
            count = mode == 5 ? peopleCount + 1 : peopleCount;
        } else {
            rows = new String[36];
            for (int i = 0; i < 36; i++) {
                City r = Resources.cities[i + 1];
                rows[i] = r.name + "  " + (r.rulerName == null ? "空城" : r.rulerName);
            }
            // Mode 6 draws the city list with zero rows, leaving room for the amount editor.
            count = mode == 6 ? 0 : 36;
            selected = cityIndex - 1;
        }
        // Lines that fit between the header and the bottom line. top centres the selection and
        // then clamps it, e.g. 10 lines and row 33 of 36 give 28, clamped to 26 so the list ends
        // on its last row.
        int lines = (h - y - fh) / fh;
        int top = selected - lines / 2;
        if (top > count - lines) {
            top = count - lines;
        }
        if (top < 0) {
            top = 0;
        }
        for (int i = top; i < count && i < top + lines; i++) {
            g.setColor(i == selected && mode != 6 ? 0xF85952 : 0xFFFFFF);
            g.drawString(rows[i], 4, y + (i - top) * fh, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0xFFFFFF);
        if (mode == 2) {
            // The menu sits at the right edge and is as wide as one command plus a margin.
            int x = w - font.stringWidth("出征") - 10;
            g.setColor(0);
            g.fillRect(x - 4, y, w - x + 4, COMMANDS.length * fh + 4);
            for (int i = 0; i < COMMANDS.length; i++) {
                g.setColor(i == index ? 0xF85952 : 0xFFFFFF);
                g.drawString(COMMANDS[i], x, y + 2 + i * fh, Graphics.TOP | Graphics.LEFT);
            }
        } else if (mode == 6) {
            g.setColor(0);
            g.fillRect(0, y, w, 3 * fh);
            for (int r = 0; r < 2; r++) {
                g.setColor(0xFFFFFF);
                g.drawString(r == 0 ? "粮食" : "金子", 4, y + r * fh, Graphics.TOP | Graphics.LEFT);
                for (int i = 0; i < 4; i++) {
                    g.setColor(r == row && i == digit ? 0xF85952 : 0xFFFFFF);
                    // Digits are right-aligned 7 pixels apart, with digit 0 rightmost at x 70.
                    g.drawString(String.valueOf(amounts[r][i]), 70 - 7 * i, y + r * fh, Graphics.TOP | Graphics.RIGHT);
                }
            }
        } else if (mode == 7) {
            g.setColor(0);
            g.fillRect(0, h / 2 - fh, w, 2 * fh);
            g.setColor(0xFFFFFF);
            g.drawString("与" + shownArmy.name + "的同盟到期", w / 2, h / 2 - fh / 2, Graphics.TOP | Graphics.HCENTER);
        }
        // A notice takes the place of the mode's prompt.
        String bottom = notice;
        if (bottom == null) {
            bottom = mode == 3 ? "选择目标城市" : mode == 4 ? "选择武将" : mode == 5 ? "选择出征武将" : mode == 6 ? "携带粮草金子" : null;
        }
        if (bottom != null) {
            g.setColor(0xFFFFFF);
            g.drawString(bottom, 2, h - fh, Graphics.TOP | Graphics.LEFT);
        }
    }
}
