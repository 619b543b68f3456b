package unnamed;

import sango.Sango;

/*
 * 处理一座城池中武将的布阵与转移
 */
public final class UnitController extends BattleBase {

    public GameLoop battle;

    /**
     * Only target is used. The city's army id, units, unit count, gold and food are read from it
     * here. gold and food keep these values for runTurn, and goldBonus and foodBonus hold the
     * amounts passed in.
     */
    public UnitController(Sango stage, GameLoop game, short id, City city, City target, General[] captured, byte count, short gold, short food) {
        sango = stage;
        this.battle = game;
        cityId = id;
        this.city = target;
        ownerId = this.city.armyId;
        reserves = captured;
        cityUnits = this.city.units;
        reserveCount = count;
        unitCount = this.city.unitCount;
        goldBonus = gold;
        foodBonus = food;
        this.gold = this.city.gold;
        this.food = this.city.food;
        active = true;
        core = battle.board;
    }

    /**
     * Every array holds 10 entries, so unitCount and reserveCount must stay at or below 10. Cells
     * are indexed [y][x] over 31 columns and 19 rows.
     */
    public final void initPositions() {
        positions = new Position[10];
        cityPositions = new Position[10];
        states = new byte[10];
        cityStates = new byte[10];

        byte startX = 0;
        byte startY = 0;

        // 查找地图上标记为2的起点格
        for (byte x = 0; x < 31; ++x) {
            for (byte y = 0; y < 19; ++y) {
                if (MapData.cells[y][x] == 2) {
                    startX = x;
                    startY = y;
                    // A start in the right or lower part of the map makes units spread back toward
                    // the centre instead of off the edge.
                    if (x > 15) {
                        dirX = -1;
                        baseX = 0;
                    }
                    if (y > 10) {
                        dirY = -1;
                        baseY = 0;
                    }
                    break;
                }
            }
        }


        /*第一名武将放在起点格*/
        positions[0] = new Position();
        positions[0].x = startX;
        positions[0].y = startY;
        states[0] = 0;
        // Bit 0x40 marks a cell taken by a city unit. Reserves use 0x80 below, so both bits can be
        // tested apart.
        MapData.cells[startY][startX] |= 0x40;

        for (byte i = 1; i < unitCount; i++) {            //设置武将的出生地
            // The spawn cell lies 0 or 1 columns and 0 to 4 rows from the start, stepped in dirX
            // and dirY.
            byte x = (byte) (Math.abs(Globals.engine.random.nextInt()) % 2 * dirX + startX);
            byte y = (byte) (Math.abs(Globals.engine.random.nextInt()) % 5 * dirY + startY);

            // A cell is redrawn until its terrainCost is 0. If no cell in the 2 by 5 block
            // qualifies, this loop never ends.
            while (terrainCost(MapData.cells[y][x]) > 0) {
                x = (byte) (Math.abs(Globals.engine.random.nextInt()) % 2 * dirX + startX);
                y = (byte) (Math.abs(Globals.engine.random.nextInt()) % 5 * dirY + startY);
            }

            positions[i] = new Position();
            positions[i].x = x;
            positions[i].y = y;
            MapData.cells[y][x] |= 0x40;
            states[i] = 0;
        }

        new EntryPool();
        for (byte i = 0; i < reserveCount; i++) {    //随机设置城外的后备武将出生的位置
            // Reserves spawn 8 or 9 columns from the start, outside the city block. For example,
            // start x 20 with dirX -1 gives x 12 or 11.
            byte x = (byte) ((Math.abs(Globals.engine.random.nextInt()) % 2 + 8) * dirX + startX);
            byte y = (byte) (Math.abs(Globals.engine.random.nextInt()) % 5 * dirY + startY);

            while (terrainCost(MapData.cells[y][x]) > 0) {
                x = (byte) ((Math.abs(Globals.engine.random.nextInt()) % 2 + 8) * dirX + startX);
                y = (byte) (Math.abs(Globals.engine.random.nextInt()) % 5 * dirY + startY);
            }

            cityPositions[i] = new Position();
            cityPositions[i].x = x;
            cityPositions[i].y = y;
            MapData.cells[y][x] |= 0x80;
            cityStates[i] = 0;
        }
    }

    /**
     * A cityId above 0 moves the unit into that city. A cityId of 0 or below appends it to this
     * city's spareUnits.
     */
    public final void addUnit(General unit, byte cityId, boolean isPlayer) {
        if (cityId > 0) {
            if (isPlayer) {
                City composite = Globals.cities[cityId];
                composite.units[composite.unitCount] = unit;
                composite.unitCount++;
                composite.upkeep += unit.soldiers;

                // A city with no army joins the army chosen here, and the unit becomes its leader.
                if (composite.armyId == 0) { //该城无军队
                    Army army = Globals.troops[armyIndex(ownerId)];

                    army.members[army.count] = composite;
                    ++army.count;

                    composite.armyId = army.sideId;
                    composite.slot = army.slot;
                    composite.leaderId = unit.id;
                    composite.leaderType = unit.level;
                } else if (composite.armyId == unit.id) { //添加后也为统帅
                    composite.leaderId = unit.id;
                    composite.leaderType = unit.level;
                    Globals.engine.updateCity(composite);
                }
            } else {
                City composite = Globals.cities[cityId];
                // The AI branch drops the unit when the target already holds 10, though placeUnit
                // still runs for it.
                if (composite.unitCount < 10) {
                    composite.units[composite.unitCount] = unit;
                    composite.unitCount++;
                    composite.upkeep += unit.soldiers;

                    if (composite.armyId == 0) { //该城无军队
                        Army army = Globals.troops[armyIndex(this.cityId)];
                        army.members[army.count] = composite;
                        ++army.count;

                        composite.armyId = army.sideId;
                        composite.slot = army.slot;
                        composite.leaderId = unit.id;
                        composite.leaderType = unit.level;
                    } else if (composite.armyId == unit.id) { //添加后也为统帅
                        composite.leaderId = unit.id;
                        composite.leaderType = unit.level;
                        Globals.engine.updateCity(composite);
                    }
                }
            }
        } else {
            city.spareUnits = Globals.append(city.spareUnits, city.spareCount, unit);
            ++city.spareCount;
        }

        // placeUnit runs in every case, and the slot choice then resets to the first entry.
        placeUnit(unit, isPlayer);
        Globals.screen.currentSlot = 0;
    }

    /**
     * The player side handles one unit per call and returns whenever the next unit needs a choice.
     * unitIndex carries the position between calls. Indices below unitCount refer to cityUnits,
     * and the ones after that refer to reserves.
     */
    public final void runTurn(boolean isPlayer) {
        if (isPlayer) { //玩家控制武将时
            // This runs once, before any unit moves. The city picked in the current slot receives
            // this city's gold and food, each capped at 9999.
            if (unitIndex == 0 && remaining != Globals.screen.currentSlot) { //玩家需选择目标势力时
                Globals.cities[slotOrder[Globals.screen.currentSlot]].food += food;
                Globals.cities[slotOrder[Globals.screen.currentSlot]].gold += gold;
                if (Globals.cities[slotOrder[Globals.screen.currentSlot]].food > 9999) {
                    Globals.cities[slotOrder[Globals.screen.currentSlot]].food = 9999;
                }
                if (Globals.cities[slotOrder[Globals.screen.currentSlot]].gold > 9999) {
                    Globals.cities[slotOrder[Globals.screen.currentSlot]].gold = 9999;
                }
            }
            if (unitIndex < unitCount) { //出击武将处理(玩家)
                // Only states 0 or above 3 are sent out. Other states are skipped here and handled
                // after the loops.
                if (states[unitIndex] == 0 || states[unitIndex] > 3) {
                    addUnit(cityUnits[unitIndex], slotOrder[Globals.screen.currentSlot], isPlayer);

                    ++unitIndex;
                }
            } else if (unitIndex < unitCount + reserveCount) { //待命武将处理(玩家)
                addUnit(reserves[unitIndex - unitCount], slotOrder[Globals.screen.currentSlot], isPlayer);

                ++unitIndex;
            }
            while (unitIndex < unitCount) {
                updateCity(city);
                if (remaining <= 0) {
                    break;
                }
                if (states[unitIndex] == 0 || states[unitIndex] > 3) {
                    Globals.screen.selected = cityUnits[unitIndex];
                    Globals.screen.repaint();
                    return;
                }
                ++unitIndex;
            }
            while (unitIndex < unitCount + reserveCount) {
                updateCity(city);
                if (remaining <= 0) {
                    break;
                }
                if (cityStates[unitIndex - unitCount] == 2) {
                    Globals.screen.selected = reserves[unitIndex - unitCount];
                    Globals.engine.selectUnit(Globals.screen.selected);
                    Globals.screen.repaint();
                    return;
                }
                ++unitIndex;
            }

            // Reserves with state 0 or above 3 are kept in their order. The rest are dropped from
            // the list.
            General[] waiting = new General[10];
            byte count = 0;

            for (byte i = 0; i < reserveCount; i++) { //入城时将后备序列中出战的武将清除
                if (cityStates[i] == 0 || cityStates[i] > 3) {
                    byte slot = count;
                    count++;
                    waiting[slot] = reserves[i];
                }
            }
            reserves = waiting;
            reserveCount = count;

            // City units in state 2 are appended behind the kept reserves.
            for (byte i = 0; i < unitCount && unitCount < 10; i++) {
                if (states[i] == 2) {
                    Globals.engine.selectUnit(cityUnits[i]);
                    reserves[reserveCount++] = cityUnits[i];
                }
            }

            city.food = foodBonus;
            city.food = goldBonus;

            if (bonusApplied) {
                city.gold += gold;
                city.food += food;
                if (city.gold > 9999) {
                    city.gold = 9999;
                }
                if (city.food > 9999) {
                    city.food = 9999;
                }
            }

            setUnits(cityStates, reserves, reserveCount);

            Army other = Globals.troops[armyIndex(cityId)], defender = Globals.troops[armyIndex(ownerId)];
            // count is lowered before the search. If the city sits in the last slot, it is not
            // found, j stays at count and nothing shifts. Example: [A,B,C] with B gives [A,C], and
            // with C gives [A,B].
            --defender.count;
            int j = defender.count;

            for (byte i = 0; i < defender.count; i++) {
                if (defender.members[i].id == city.id) {
                    j = i;
                    break;
                }
            }

            for (int i = j; i < defender.count; i++) {
                defender.members[i] = defender.members[i + 1];
            }

            other.members[other.count] = city;
            ++other.count;

            city.armyId = other.sideId;
            city.slot = other.slot;
            // The first remaining reserve leads the city, so at least one reserve must be left by
            // this point.
            city.leaderId = reserves[0].id;
            city.leaderType = reserves[0].level;

            // Losing its last city ends the game for the defending side.
            if (defender.count == 0) { //守方已无城池时
                Globals.screen.gameOver = true;
            }

            changed = true;
            refresh();
        } else {
            General[] out = new General[10];
            General[] in = new General[10];
            General[] stay = new General[10];
            byte inCount = 0;
            byte outCount = 0;
            byte stayCount = 0;

            GameCore core = battle.board;

            // States 0 or above 3 stay in the city and state 2 moves to other cities. Any other
            // state ends up in neither list.
            for (byte i = 0; i < unitCount; i++) { //取得出战武将列表和待命武将列表
                if (states[i] == 0 || states[i] > 3) {
                    byte write = stayCount;
                    stayCount++;
                    stay[write] = cityUnits[i];
                } else if (states[i] == 2) {
                    byte write = inCount;
                    inCount++;
                    in[write] = cityUnits[i];
                }
            }

            cityUnits = stay;
            unitCount = stayCount;
            General[] waiting = new General[10];
            byte count = 0;

            // picker.next() is called here only when both state tests fail, and the call moves the
            // picker on by one target.
            if (cityStates[0] == 2 || cityStates[0] == 3 || picker.next() < 0) { //出城的是否主将或城市指定武将不为空?
                bonusApplied = true;
                if (reserves[0].health == 100) {
                    core.cityRef = Globals.troops[armyIndex(city.armyId)];
                    core.flag = 1;
                }
            }
            for (byte i = 0; i < reserveCount; i++) { //清除后备武将序列中出战的武将
                if (cityStates[i] == 0 || cityStates[i] > 3) {
                    byte write = count;
                    count++;
                    waiting[write] = reserves[i];
                } else if (cityStates[i] == 2) {
                    byte write = outCount;
                    outCount++;
                    out[write] = reserves[i];
                }
            }
            reserves = waiting;
            reserveCount = count;

            // Each reserve takes the picker's next city. A negative id stops the loop, and every
            // reserve from this one on goes back into out.
            for (byte i = 0; i < reserveCount; i++) { //选择出城的城市
                byte targetCity = picker.next(); //获取目标城号
                if (targetCity < 0) {
                    for (byte rest = i; rest < reserveCount; rest++) { //余下的武将留待入城
                        byte write = outCount;
                        outCount++;
                        out[write] = reserves[rest];
                    }
                    break;
                }
                // The first reserve carries the bonus to its target, unless the bonus is already
                // applied to this city.
                if (!bonusApplied && i == 0) { //主将策略
                    City target = Globals.cities[targetCity];

                    target.gold += goldBonus;
                    target.food += foodBonus;
                    if (target.gold > 9999) {
                        target.gold = 9999;
                    }
                    if (target.food > 9999) {
                        target.food = 9999;
                    }
                }
                addUnit(reserves[i], targetCity, isPlayer);
            }
            byte i;
            for (i = 0; i < inCount; i++) { //城内待转移的武将
                byte targetCity = picker.next(); //获取目标城号
                if (targetCity < 0) {
                    break;
                }
                Globals.engine.selectUnit(in[i]);
                addUnit(in[i], targetCity, isPlayer);
            }
            // Units left over after the picker runs out stay in the city.
            while (i < inCount) { //未能转移的武将回到城中
                this.cityUnits[unitCount++] = in[i];
                ++i;
            }
            // Returning units fill the city up to 10, and the rest go to spareUnits.
            for (i = 0; i < outCount; i++) {
                if (unitCount >= 10) {
                    city.spareUnits = Globals.append(city.spareUnits, city.spareCount, out[i]);
                    ++city.spareCount;
                } else {
                    Globals.engine.selectUnit(out[i]);
                    this.cityUnits[unitCount++] = out[i];
                }
            }

            setUnits(states, this.cityUnits, unitCount); //收编入城武将

            // Food is reset to the value read at construction before any bonus is added.
            city.food = food;

            if (bonusApplied) {
                city.gold += goldBonus;
                city.food += foodBonus;
                if (city.gold > 9999) {
                    city.gold = 9999;
                }
                if (city.food > 9999) {
                    city.food = 9999;
                }
            }
            changed = true;
        }
    }

    public final void finishTurn() {
        // This releases whatever is waiting on the battle loop for this turn to end.
        battle.wakeWaiters();
    }

    public final void askAction() {
        picker.start(this, Globals.screen);
    }
}
