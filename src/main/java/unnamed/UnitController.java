/*
 * Sets up and settles a fight for the target city between that city's officers (units) and the
 * generals passed in (enemies). initBattle places each side on Terrain.cells near the cell holding
 * 2, marking taken cells with bit 0x40 for units and 0x80 for enemies, and zeroes the state arrays
 * that the battle then fills. endPhase reads those states afterwards and treats 0 and values above
 * 3 alike, with 2 handled separately. Its player branch hands the city to the army of sideId,
 * while its other branch keeps the city and sends generals out through actor.nextRetreatCity. Both
 * branches place generals through addUnit.
 */
package unnamed;

import sango.Sango;

/*
 * 处理一座城池中武将的布阵与转移
 */
public final class UnitController extends GameState {

    /**
     * Its board becomes game, and finishBattle wakes its waiters.
     */
    public GameLoop loop;

    /**
     * Only target is used. The city's army id, units, unit count, gold and food are read from it
     * here. gold and food keep these values for endPhase, and enemyGold and enemyFood hold the
     * amounts passed in.
     */
    public UnitController(Sango sango, GameLoop loop, short id, City city, City target, General[] captured, byte count, short gold, short food) {
        this.sango = sango;
        this.loop = loop;
        sideId = id;
        this.city = target;
        // armyIndex(ownerId) later finds the army that loses the city.
        ownerId = this.city.ownerId;
        enemies = captured;
        units = this.city.officers;
        enemyCount = count;
        unitCount = this.city.garrisonCount;
        enemyGold = gold;
        enemyFood = food;
        this.gold = this.city.gold;
        this.food = this.city.food;
        playerDefends = true;
        this.game = loop.board;
    }

    /**
     * Each array holds ten, so unitCount and enemyCount must not exceed 10.
     */
    public final void initBattle() {
        generalPositions = new Position[10];
        enemyPositions = new Position[10];
        unitStates = new byte[10];
        enemyStates = new byte[10];

        byte startX = 0;
        byte startY = 0;

        // 查找地图上标记为2的起点格
        for (byte x = 0; x < 31; ++x) {
            for (byte y = 0; y < 19; ++y) {
                if (Terrain.cells[y][x] == 2) {
                    startX = x;
                    startY = y;
                    // A start past column 15 or row 10 makes placements spread back toward 0;
                    // otherwise xStep, yStep, xBase and yBase keep their current values.
                    if (x > 15) {
                        xStep = -1;
                        xBase = 0;
                    }
                    if (y > 10) {
                        yStep = -1;
                        yBase = 0;
                    }
                    // This leaves only the y loop, so the x scan goes on and a 2 in a later column
                    // replaces the earlier start.
                    break;
                }
            }
        }


        /*第一名武将放在起点格*/
        generalPositions[0] = new Position();
        generalPositions[0].x = startX;
        generalPositions[0].y = startY;
        unitStates[0] = 0;
        // Bit 0x40 marks the cell as taken, and occupantAt reads the cell to keep later placements
        // off it.
        Terrain.cells[startY][startX] |= 0x40;

        for (byte i = 1; i < unitCount; i++) {            //设置武将的出生地
            // Offsets are 0 or 1 column and 0 to 4 rows in the step direction: from start (20, 12)
            // with both steps -1, x is 20 or 19 and y is 8 to 12.
            byte x = (byte) (Math.abs(Resources.roller.random.nextInt()) % 2 * xStep + startX);
            byte y = (byte) (Math.abs(Resources.roller.random.nextInt()) % 5 * yStep + startY);

            // Draws again until occupantAt finds the cell empty, so no two generals share a cell.
            while (occupantAt(Terrain.cells[y][x]) > 0) {
                x = (byte) (Math.abs(Resources.roller.random.nextInt()) % 2 * xStep + startX);
                y = (byte) (Math.abs(Resources.roller.random.nextInt()) % 5 * yStep + startY);
            }

            generalPositions[i] = new Position();
            generalPositions[i].x = x;
            generalPositions[i].y = y;
            Terrain.cells[y][x] |= 0x40;
            unitStates[i] = 0;
        }

        new EntryPool();
        for (byte i = 0; i < enemyCount; i++) {    //随机设置城外的后备武将出生的位置
            // Enemies start 8 or 9 columns away along xStep, so from x 20 with xStep -1 they land
            // on 12 or 11.
            byte x = (byte) ((Math.abs(Resources.roller.random.nextInt()) % 2 + 8) * xStep + startX);
            byte y = (byte) (Math.abs(Resources.roller.random.nextInt()) % 5 * yStep + startY);

            while (occupantAt(Terrain.cells[y][x]) > 0) {
                x = (byte) ((Math.abs(Resources.roller.random.nextInt()) % 2 + 8) * xStep + startX);
                y = (byte) (Math.abs(Resources.roller.random.nextInt()) % 5 * yStep + startY);
            }

            enemyPositions[i] = new Position();
            enemyPositions[i].x = x;
            enemyPositions[i].y = y;
            // Enemy cells get bit 0x80, where units get 0x40.
            Terrain.cells[y][x] |= 0x80;
            enemyStates[i] = 0;
        }
        // Slots past enemyCount get state 1.
        for (byte i = enemyCount; i < 10; i++) {
            enemyStates[i] = 1;
        }
    }

    /**
     * A cityId above 0 puts the general among that city's officers, and 0 or below appends him to
     * this city's reserve; notifyUnitAdded runs on every call.
     */
    public final void addUnit(General unit, byte cityId, boolean isPlayer) {
        if (cityId > 0) {
            if (isPlayer) {
                City dest = Resources.cities[cityId];
                // The player path has no capacity check here, while the non-player path below adds
                // only while garrisonCount is under 10.
                dest.officers[dest.garrisonCount] = unit;
                dest.garrisonCount++;
                dest.troopTotal += unit.troops;

                if (dest.ownerId == 0) { //该城无军队
                    // An empty city joins the army of ownerId, and the arriving general governs
                    // it.
                    Army army = Resources.armies[armyIndex(ownerId)];

                    army.cities[army.cityCount] = dest;
                    ++army.cityCount;

                    dest.ownerId = army.leaderId;
                    dest.rulerName = army.name;
                    dest.governorId = unit.id;
                    dest.governorName = unit.name;
                } else if (dest.ownerId == unit.id) { //添加后也为统帅
                    dest.governorId = unit.id;
                    dest.governorName = unit.name;
                    Resources.roller.promoteLeader(dest);
                }
            } else {
                City dest = Resources.cities[cityId];
                if (dest.garrisonCount < 10) {
                    dest.officers[dest.garrisonCount] = unit;
                    dest.garrisonCount++;
                    dest.troopTotal += unit.troops;

                    if (dest.ownerId == 0) { //该城无军队
                        // Here the empty city goes to the army of sideId instead.
                        Army army = Resources.armies[armyIndex(this.sideId)];
                        army.cities[army.cityCount] = dest;
                        ++army.cityCount;

                        dest.ownerId = army.leaderId;
                        dest.rulerName = army.name;
                        dest.governorId = unit.id;
                        dest.governorName = unit.name;
                    } else if (dest.ownerId == unit.id) { //添加后也为统帅
                        dest.governorId = unit.id;
                        dest.governorName = unit.name;
                        Resources.roller.promoteLeader(dest);
                    }
                }
            }
        } else {
            city.reserve = Resources.appendGeneral(city.reserve, city.reserveCount, unit);
            ++city.reserveCount;
        }

        notifyUnitAdded(unit, isPlayer);
        // Resets the chosen retreat city to the first entry for the next choice.
        Resources.battleCanvas.retreatIndex = 0;
    }

    /**
     * The player side handles one unit per call and returns whenever the next unit needs a choice.
     * processIndex carries the position between calls. Indices below unitCount refer to units,
     * and the ones after that refer to enemies.
     */
    public final void endPhase(boolean isPlayer) {
        if (isPlayer) { //玩家控制武将时
            // While processIndex is 0 and retreatIndex differs from cityCount, the stored gold and
            // food go to the chosen city, each capped at 9999, so 9000 food plus 1500 becomes
            // 9999.
            if (processIndex == 0 && cityCount != Resources.battleCanvas.retreatIndex) { //玩家需选择目标势力时
                Resources.cities[cityIds[Resources.battleCanvas.retreatIndex]].food += food;
                Resources.cities[cityIds[Resources.battleCanvas.retreatIndex]].gold += gold;
                if (Resources.cities[cityIds[Resources.battleCanvas.retreatIndex]].food > 9999) {
                    Resources.cities[cityIds[Resources.battleCanvas.retreatIndex]].food = 9999;
                }
                if (Resources.cities[cityIds[Resources.battleCanvas.retreatIndex]].gold > 9999) {
                    Resources.cities[cityIds[Resources.battleCanvas.retreatIndex]].gold = 9999;
                }
            }
            // Places the general chosen on the previous call in the selected city before looking
            // for the next one.
            if (processIndex < unitCount) { //出击武将处理(玩家)
                if (unitStates[processIndex] == 0 || unitStates[processIndex] > 3) {
                    addUnit(units[processIndex], cityIds[Resources.battleCanvas.retreatIndex], isPlayer);

                    ++processIndex;
                }
            } else if (processIndex < unitCount + enemyCount) { //待命武将处理(玩家)
                addUnit(enemies[processIndex - unitCount], cityIds[Resources.battleCanvas.retreatIndex], isPlayer);

                ++processIndex;
            }
            // Stops at the next unit needing a destination, shows him through activeGeneral and
            // returns, and the following call picks up at the same processIndex; updateCity
            // refreshes cityCount, and when none is left the asking ends.
            while (processIndex < unitCount) {
                updateCity(city);
                if (cityCount <= 0) {
                    break;
                }
                if (unitStates[processIndex] == 0 || unitStates[processIndex] > 3) {
                    Resources.battleCanvas.activeGeneral = units[processIndex];
                    Resources.battleCanvas.repaint();
                    return;
                }
                ++processIndex;
            }
            // Enemies in state 2 also need a destination, and their loyalty is reset first.
            while (processIndex < unitCount + enemyCount) {
                updateCity(city);
                if (cityCount <= 0) {
                    break;
                }
                if (enemyStates[processIndex - unitCount] == 2) {
                    Resources.battleCanvas.activeGeneral = enemies[processIndex - unitCount];
                    Resources.roller.resetLoyalty(Resources.battleCanvas.activeGeneral);
                    Resources.battleCanvas.repaint();
                    return;
                }
                ++processIndex;
            }

            // Enemies in state 0 or above 3 are kept in order, so states 0, 2, 5 keep the first
            // and third with count 2; units in state 2 are then appended while fewer than ten are
            // held.
            General[] waiting = new General[10];
            byte count = 0;

            for (byte i = 0; i < enemyCount; i++) { //入城时将后备序列中出战的武将清除
                if (enemyStates[i] == 0 || enemyStates[i] > 3) {
                    byte slot = count;
                    count++;
                    waiting[slot] = enemies[i];
                }
            }
            enemies = waiting;
            enemyCount = count;

            for (byte i = 0; i < unitCount && enemyCount < 10; i++) {
                if (unitStates[i] == 2) {
                    Resources.roller.resetLoyalty(units[i]);
                    enemies[enemyCount++] = units[i];
                }
            }

            // The city takes the amounts passed to the constructor, plus its own earlier gold and
            // food when rewardPending is set, capped at 9999.
            city.food = enemyFood;
            city.gold = enemyGold;

            if (rewardPending) {
                city.gold += gold;
                city.food += food;
                if (city.gold > 9999) {
                    city.gold = 9999;
                }
                if (city.food > 9999) {
                    city.food = 9999;
                }
            }

            assignUnits(enemyStates, enemies, enemyCount);

            // The city is cut from the defender's list by shifting later entries left, so A, B, C
            // with B taken becomes A, C with count 2; if the city is absent, j stays at the new
            // count and nothing moves.
            Army other = Resources.armies[armyIndex(sideId)], defender = Resources.armies[armyIndex(ownerId)];
            --defender.cityCount;
            int j = defender.cityCount;

            for (byte i = 0; i < defender.cityCount; i++) {
                if (defender.cities[i].id == city.id) {
                    j = i;
                    break;
                }
            }

            for (int i = j; i < defender.cityCount; i++) {
                defender.cities[i] = defender.cities[i + 1];
            }

            other.cities[other.cityCount] = city;
            ++other.cityCount;

            city.ownerId = other.leaderId;
            city.rulerName = other.name;
            // The first remaining enemy becomes governor, so at least one must be left after the
            // compaction above.
            city.governorId = enemies[0].id;
            city.governorName = enemies[0].name;

            if (defender.cityCount == 0) { //守方已无城池时
                Resources.battleCanvas.defeated = true;
            }

            changed = true;
            // Only this branch calls refresh; the other branch only sets changed.
            refresh();
        } else {
            General[] out = new General[10];
            General[] in = new General[10];
            General[] stay = new General[10];
            byte inCount = 0;
            byte outCount = 0;
            byte stayCount = 0;

            // States 0 and above 3 stay in the city, state 2 moves to in, and any other state
            // lands in neither list.
            for (byte i = 0; i < unitCount; i++) { //取得出战武将列表和待命武将列表
                if (unitStates[i] == 0 || unitStates[i] > 3) {
                    byte write = stayCount;
                    stayCount++;
                    stay[write] = units[i];
                } else if (unitStates[i] == 2) {
                    byte write = inCount;
                    inCount++;
                    in[write] = units[i];
                }
            }

            units = stay;
            unitCount = stayCount;
            General[] waiting = new General[10];
            byte count = 0;

            // rewardPending is set when the first enemy is in state 2 or 3 or no retreat city is
            // left; a loyalty of exactly 100 then also records the city owner's army as defeated.
            if (enemyStates[0] == 2 || enemyStates[0] == 3 || actor.nextRetreatCity() < 0) { //出城的是否主将或城市指定武将不为空?
                rewardPending = true;
                if (enemies[0].loyalty == 100) {
                    game.defeatedArmy = Resources.armies[armyIndex(city.ownerId)];
                    game.defeatState = 1;
                }
            }
            // Same split for enemies: states 0 and above 3 wait, and state 2 goes to out.
            for (byte i = 0; i < enemyCount; i++) { //清除后备武将序列中出战的武将
                if (enemyStates[i] == 0 || enemyStates[i] > 3) {
                    byte write = count;
                    count++;
                    waiting[write] = enemies[i];
                } else if (enemyStates[i] == 2) {
                    byte write = outCount;
                    outCount++;
                    out[write] = enemies[i];
                }
            }
            enemies = waiting;
            enemyCount = count;

            // Each waiting enemy asks nextRetreatCity for a city; once it returns below 0, he and
            // all after him join out and stay here.
            for (byte i = 0; i < enemyCount; i++) { //选择出城的城市
                byte targetCity = actor.nextRetreatCity(); //获取目标城号
                if (targetCity < 0) {
                    for (byte rest = i; rest < enemyCount; rest++) { //余下的武将留待入城
                        byte write = outCount;
                        outCount++;
                        out[write] = enemies[rest];
                    }
                    break;
                }
                // Without rewardPending, the first general sent out carries enemyGold and
                // enemyFood to his city, each capped at 9999.
                if (!rewardPending && i == 0) { //主将策略
                    City target = Resources.cities[targetCity];

                    target.gold += enemyGold;
                    target.food += enemyFood;
                    if (target.gold > 9999) {
                        target.gold = 9999;
                    }
                    if (target.food > 9999) {
                        target.food = 9999;
                    }
                }
                addUnit(enemies[i], targetCity, isPlayer);
            }
            byte i;
            for (i = 0; i < inCount; i++) { //城内待转移的武将
                byte targetCity = actor.nextRetreatCity(); //获取目标城号
                if (targetCity < 0) {
                    break;
                }
                Resources.roller.resetLoyalty(in[i]);
                addUnit(in[i], targetCity, isPlayer);
            }
            // i keeps its value from the loop above, so only the units not yet sent return.
            while (i < inCount) { //未能转移的武将回到城中
                this.units[unitCount++] = in[i];
                ++i;
            }
            for (i = 0; i < outCount; i++) {
                // Once units holds ten, further generals go to the reserve, without a loyalty
                // reset.
                if (unitCount >= 10) {
                    city.reserve = Resources.appendGeneral(city.reserve, city.reserveCount, out[i]);
                    ++city.reserveCount;
                } else {
                    Resources.roller.resetLoyalty(out[i]);
                    this.units[unitCount++] = out[i];
                }
            }

            assignUnits(unitStates, this.units, unitCount); //收编入城武将

            // Food returns to its value from construction while gold keeps what it has;
            // rewardPending then adds the enemy amounts, capped at 9999.
            city.food = food;

            if (rewardPending) {
                city.gold += enemyGold;
                city.food += enemyFood;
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

    public final void finishBattle() {
        // This releases whatever is waiting on the game loop for this turn to end.
        loop.wakeWaiters();
    }

    /**
     * Hands the turn to actor together with the battle canvas.
     */
    public final void actOnTurn() {
        actor.act(this, Resources.battleCanvas);
    }
}
