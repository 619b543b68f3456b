/*
 * Drives the player's side of the strategic map. It opens the screens MapCanvas asks for and
 * returns to the map's command menu through back() when they finish. Rewards, weapon purchases and
 * alliance talks end in a ResultScreen built by result(). After a siege, returnToMap lets
 * afterSiege settle a fallen ruler's army using defeatedArmy and defeatState, which
 * GameState.commanderLost fills. save() writes the whole game as five RecordStore records, with
 * numbers split into 7-bit bytes by put().
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import sango.Sango;

/**
 * 主游戏 - the player's turn on the strategic map and the screens it opens.
 */
public final class MainGame {
    public Army playerTroop;
    /**
     * Army of a ruler lost in the last siege; march() clears it to null before each new battle.
     */
    public Army defeatedArmy;
    /**
     * 1 when a ruler fell in the last siege; afterSiege resets it to 0.
     */
    public byte defeatState;
    public Sango sango;
    public GameLoop loop;
    // 读档时的光标城市 (存档 rec 2 [1])
    public byte cursorCity;
    // 赏赐、兵器命令的武将和城市
    public General general;
    public City city;
    // 打开的存档界面; handleCommand 只处理一次
    public SaveScreen saveScreen;

    public final void init(Sango sango, Army army, GameLoop loop) {
        playerTroop = army;
        // Both overloads end with the map canvas current and defeatState at 0.
        init(sango, loop);
    }

    public final void init(Sango sango, GameLoop loop) {
        this.sango = sango;
        this.loop = loop;
        defeatState = 0;
        // A fresh MapCanvas replaces the one in Resources, so the old cursor and mode are dropped.
        Resources.mainCanvas = new MapCanvas(this);
        setCurrent(Resources.mainCanvas);
    }

    public final void restoreState(Army army, byte cursor, byte unused) {
        playerTroop = army;
        // The cursor is applied later, by resumeTurn.
        cursorCity = cursor;
    }

    public final void beginTurn() {
        Resources.mainCanvas.startTurn();
        setCurrent(Resources.mainCanvas);
    }

    /**
     * The player's turn of a loaded game: troopTotal is not saved, the cursor is.
     */
    public final void resumeTurn() {
        // Cities 1..36: each troopTotal is rebuilt from the garrison, e.g. officers with 300 and
        // 450 troops give 750.
        for (int i = 1; i < 37; i++) {
            City c = Resources.cities[i];
            c.troopTotal = 0;
            for (int j = 0; j < c.garrisonCount; j++) {
                c.troopTotal += c.officers[j].troops;
            }
        }
        Resources.mainCanvas.cityIndex = cursorCity;
        beginTurn();
    }

    public final void updateView() {
        Resources.mainCanvas.mode = 0;
        Resources.mainCanvas.turnName = loop.activeSide.name;
        Resources.mainCanvas.repaint();
    }

    /**
     * After a siege or an AI win: a fallen ruler's army gets a successor, an army without a city is out.
     */
    public final void afterSiege(Army fallen) {
        // Only a fallen ruler whose army still holds a city gets a successor.
        if (defeatState == 1 && fallen.cityCount > 0) {
            short ruler = fallen.leaderId;
            Resources.roller.assignGroup(Resources.roller.findGroupIndex(ruler));
            // If leaderId is still the old ruler after assignGroup, the first officer of the
            // army's first city is passed to replaceLeader.
            if (fallen.leaderId == ruler) {
                Resources.roller.replaceLeader(fallen, fallen.cities[0], fallen.cities[0].officers[0]);
            }
        }
        defeatState = 0;
        // Armies 1..7 that hold no city get armyId 0, which selectTroop rejects.
        for (byte b = 1; b < 8; b++) {
            if (Resources.armies[b].cityCount == 0) {
                Resources.armies[b].armyId = 0;
            }
        }
    }

    public final void returnToMap() {
        // defeatedArmy may be null when no ruler fell; afterSiege reads it only when defeatState
        // is 1.
        setCurrent(Resources.mainCanvas);
        afterSiege(defeatedArmy);
        Resources.mainCanvas.back();
    }

    /**
     * SaveScreen calls this from paint, again and again: only the first call counts.
     */
    public final void handleCommand(int code) {
        SaveScreen s = saveScreen;
        if (s == null) {
            return;
        }
        // Cleared before any branch runs.
        saveScreen = null;
        // Code 5 cancels. Mode 22 is the save screen, so code names the slot to write. Otherwise
        // the slot goes to the game loop with abortRequested set, and wakeWaiters releases the
        // loop.
        if (code == 5) {
            back();
        } else if (s.mode == 22) {
            save(code);
            back();
        } else {
            Resources.mainCanvas.mode = 0;
            loop.saveSlot = (byte) code;
            loop.abortRequested = true;
            loop.wakeWaiters();
        }
    }

    public final void onResultClosed() {
        back();
    }

    public final void onTradeDone(int code) {
        back();
    }

    public final void onTransferDone(int code) {
        back();
    }

    /**
     * 赏赐: (1..100, 0) gold, (200, 0) one treasure, (0, 1) no.
     */
    public final void navigate(short amount, int code) {
        if (code == 1) {
            back();
            return;
        }
        // 200 is the treasure case. It is tested before the gold check, so it never spends gold.
        if (amount == 200) {
            if (city.treasure > 0) {
                city.treasure--;
                reward(200);
            } else {
                result(general, "城中没有宝物!");
            }
        } else if (amount > city.gold) {
            result(general, "金子不足,无法赏赐!");
        } else {
            city.gold -= amount;
            reward(amount);
        }
    }

    public final void reward(int amount) {
        int m = general.loyalty + Resources.roller.rollCount(amount);
        // Capped at 99, so a reward never reaches the ruler's value of 100.
        general.loyalty = (byte) (m > 99 ? 99 : m);
        result(general, general.name + "忠诚度上升到" + general.loyalty + "!");
    }

    public final void show(int code) {
        if (code == 0) {
            result(general, "武器购买成功!");
        } else if (code == 2) {
            result(general, "金子不足,无法购买兵器!");
        } else if (code == 3) {
            result(general, "阁下无能力购买此兵器!");
        } else {
            // Any code other than 0, 2 or 3 returns straight to the command menu.
            back();
        }
    }

    public final void selectTroop(Army army, int code) {
        // A cancel code, a missing army or one with armyId 0 returns without talks.
        if (code != 0 || army == null || army.armyId <= 0) {
            back();
            return;
        }
        General lord = Resources.generals[playerTroop.leaderId];
        if (Resources.roller.persuade(lord, Resources.generals[army.leaderId])) {
            Alliance d = new Alliance();
            d.armyId = army.armyId;
            d.turnsLeft = (byte) Resources.roller.rollTurns();
            // Takes the next free slot. Alliance.count is the shared length that allied() and
            // save() read.
            Resources.alliances[Alliance.count++] = d;
            result(lord, army.name + "同意与我军结盟!");
        } else {
            result(lord, army.name + "拒绝与我军结盟!");
        }
    }

    public final void result(General g, String text) {
        ResultScreen r = new ResultScreen(this);
        r.general = g;
        r.message = text;
        setCurrent(r);
    }

    public final void back() {
        setCurrent(Resources.mainCanvas);
        Resources.mainCanvas.back();
    }

    public final void setCurrent(Displayable d) {
        Display.getDisplay(sango).setCurrent(d);
    }

    /**
     * Writes slot n in the layout GameLoop.loadGame reads (records 1..5), then its header.
     */
    public final void save(int n) {
        try {
            // A failed delete, for example when the store does not exist, is ignored and the store
            // is created afresh.
            try {
                RecordStore.deleteRecordStore("record" + n);
            } catch (Exception e) {
            }
            RecordStore rs = RecordStore.openRecordStore("record" + n, true);
            byte d[] = new byte[7];
            // Record 1: the seven pick flags.
            System.arraycopy(loop.pickFlags, 0, d, 0, 7);
            rs.addRecord(d, 0, 7);
            d = new byte[7];
            // Record 2: the index of the player's army among 1..7, the map cursor, month, year and
            // season; d[2] stays 0.
            for (byte b = 1; b < 8; b++) {
                if (Resources.armies[b] == playerTroop) {
                    d[0] = b;
                }
            }
            d[1] = Resources.mainCanvas.cityIndex;
            d[3] = Resources.turn;
            put(d, 4, Resources.year);
            d[6] = Resources.season;
            rs.addRecord(d, 0, 7);
            int o = 0;
            // Record 3 size: 27 fixed bytes per city plus 2 per listed general, e.g. 3 officers
            // and 1 reserve give 35.
            for (int i = 1; i < 37; i++) {
                City c = Resources.cities[i];
                o += 27 + 2 * (c.garrisonCount + c.wanderingCount + c.reserveCount);
            }
            d = new byte[o];
            o = 0;
            for (int i = 1; i < 37; i++) {
                City c = Resources.cities[i];
                put(d, o, c.ownerId);
                put(d, o + 2, c.governorId);
                d[o + 4] = c.type;
                put(d, o + 5, c.food);
                put(d, o + 7, c.gold);
                put(d, o + 9, c.population);
                put(d, o + 11, c.morale);
                for (int k = 0; k < 4; k++) {
                    // flags is split into four 7-bit bytes, so only its low 28 bits are kept.
                    d[o + 13 + k] = (byte) (c.flags >> 7 * k & 0x7F);
                }
                d[o + 17] = c.facilities;
                d[o + 18] = c.garrisonCount;
                d[o + 19] = c.reserveCount;
                d[o + 20] = c.wanderingCount;
                put(d, o + 21, c.loyalty);
                put(d, o + 23, c.fortification);
                d[o + 25] = c.taxRate;
                d[o + 26] = c.recruitRate;
                o += 27;
                // Ids follow in the order officers, wandering, reserve, which differs from the
                // count order at o+18..o+20.
                for (int k = 0; k < c.garrisonCount; k++, o += 2) {
                    put(d, o, c.officers[k].id);
                }
                for (int k = 0; k < c.wanderingCount; k++, o += 2) {
                    put(d, o, c.wandering[k].id);
                }
                for (int k = 0; k < c.reserveCount; k++, o += 2) {
                    put(d, o, c.reserve[k].id);
                }
            }
            rs.addRecord(d, 0, o);
            // Record 4: 11 bytes for each general 1..228.
            d = new byte[228 * 11];
            o = 0;
            for (int i = 1; i < 229; i++, o += 11) {
                General g = Resources.generals[i];
                d[o] = g.rank;
                d[o + 1] = g.attack;
                put(d, o + 2, g.troops);
                d[o + 4] = g.hp;
                d[o + 5] = g.command;
                d[o + 6] = g.loyalty;
                // Experience is stored as plain low and high bytes, not in the 7-bit form put()
                // uses.
                d[o + 7] = (byte) g.experience;
                d[o + 8] = (byte) (g.experience >> 8);
                d[o + 9] = g.weaponId;
                d[o + 10] = g.armorId;
            }
            rs.addRecord(d, 0, o);
            // Record 5: seven leader ids (14 bytes), the alliance count, then its pairs, then
            // music, sound, speed and dayPhase: 19 bytes plus 2 per alliance.
            d = new byte[19 + 2 * Alliance.count];
            o = 0;
            for (int b = 1; b < 8; b++, o += 2) {
                put(d, o, Resources.armies[b].leaderId);
            }
            d[o++] = Alliance.count;
            for (int i = 0; i < Alliance.count; i++) {
                d[o++] = Resources.alliances[i].armyId;
                d[o++] = Resources.alliances[i].turnsLeft;
            }
            d[o++] = (byte) (Resources.options.musicOn ? 1 : 0);
            d[o++] = (byte) (Resources.options.soundOn ? 1 : 0);
            d[o++] = Resources.options.speed;
            d[o] = Resources.dayPhase;
            rs.addRecord(d, 0, d.length);
            rs.closeRecordStore();
            // The slot header is set only if every write succeeded; any exception skips it and
            // leaves the store as far as it got.
            SaveSlot slot = new SaveSlot();
            slot.name = playerTroop.name;
            slot.year = Resources.year;
            slot.month = Resources.turn;
            Resources.saveSlots[n] = slot;
        } catch (Exception e) {
        }
    }

    /**
     * Two 7-bit bytes, low first, as loadGame joins them.
     */
    public static final void put(byte d[], int o, int v) {
        // Values must fit in 14 bits; e.g. 300 becomes 0x2C and 0x02, and 0x2C + 2 * 128 = 300.
        d[o] = (byte) (v & 0x7F);
        d[o + 1] = (byte) (v >> 7 & 0x7F);
    }
}
