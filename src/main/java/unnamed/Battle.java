/*
 * Runs one siege of a city: it places the two sides on the terrain grid, then settles the result
 * by moving generals, stores and city ownership between armies. The constructor copies the
 * defending city's officers, count and stores. initBattle must run before any turn so that the
 * position and state arrays exist. Each general's state is kept in unitStates for attackers and
 * enemyStates for defenders; 0 or a value above 3 means still in the field and 2 means captured.
 * endPhase hands each displaced general to addUnit, which places him in a city or the reserve and
 * resets the canvas's retreat choice.
 */
package unnamed;

import sango.Sango;

public final class Battle extends GameState {

	/**
	 * target is the contested city: its owner and generals form the defending side. Its rice and
	 * gold are kept for endPhase.
	 */
	public Battle(Sango sango, MainGame game, short sideId, City source, City target, General[] attackers, byte attackerCount, short foodBrought, short goldBrought) {
		this.sango = sango;
		this.game = game;
		this.sideId = sideId;
		this.city = target;
		ownerId = city.ownerId;
		units = attackers;
		enemies = city.officers;
		unitCount = attackerCount;
		enemyCount = city.garrisonCount;
		food = foodBrought;
		gold = goldBrought;
		enemyFood = city.food;
		enemyGold = city.gold;
		playerDefends = false;
	}
	/**
	 * Builds ten-slot position and state arrays for each side; slots past a side's count get state
	 * 1 so that later loops pass over them.
	 */
	public final void initBattle() {
		generalPositions = new Position[10];
		enemyPositions = new Position[10];
		unitStates = new byte[10];
		enemyStates = new byte[10];
		byte anchorX = 0;
		byte anchorY = 0;
		// in every column, the first tile marked 2; the last one found is kept
		for (byte x = 0; x < 31; x++) {
			for (byte y = 0; y < 19; y++) {
				if (Terrain.cells[y][x] == 2) {
					anchorX = x;
					anchorY = y;
					if (x > 15) {
						xStep = -1;
					} else {
						xBase = 0;
					}
					if (y > 10) {
						yStep = -1;
					} else {
						yBase = 0;
					}
					break;
				}

			}

		}
		// The first defender takes the anchor tile itself. Bit 128 on a cell marks a defender and
		// bit 64 an attacker, so the placement loops can see taken tiles through occupantAt.
		enemyPositions[0] = new Position();
		enemyPositions[0].x = anchorX;
		enemyPositions[0].y = anchorY;
		enemyStates[0] = 0;
		Terrain.cells[anchorY][anchorX] = (byte)(Terrain.cells[anchorY][anchorX] | 128);
		for (byte i = 1; i < enemyCount; i++) {
			// Other defenders land 0 or 1 columns and 0 to 4 rows from the anchor, scaled by xStep
			// and yStep, and a tile is redrawn until occupantAt reports it free. With anchor (3,4)
			// and steps of 1, x falls in 3..4 and y in 4..8.
			byte x = (byte)(anchorX + Math.abs(Resources.roller.random.nextInt()) % 2 * xStep);
			byte y = (byte)(anchorY + Math.abs(Resources.roller.random.nextInt()) % 5 * yStep);
			while (occupantAt(Terrain.cells[y][x]) > 0) {
				x = (byte)(anchorX + Math.abs(Resources.roller.random.nextInt()) % 2 * xStep);
				y = (byte)(anchorY + Math.abs(Resources.roller.random.nextInt()) % 5 * yStep);
			}

			enemyPositions[i] = new Position();
			enemyPositions[i].x = x;
			enemyPositions[i].y = y;
			Terrain.cells[y][x] = (byte)(Terrain.cells[y][x] | 128);
			enemyStates[i] = 0;
		}
		for (byte i = enemyCount; i < 10; i++) {
			enemyStates[i] = 1;
		}
		new EntryPool();
		for (byte i = 0; i < unitCount; i++) {
			// Attackers start 8 or 9 columns from the anchor in the same direction, so with anchor
			// x 3 and xStep 1 they stand at x 11 or 12.
			byte x = (byte)(anchorX + (Math.abs(Resources.roller.random.nextInt()) % 2 + 8) * xStep);
			byte y = (byte)(anchorY + Math.abs(Resources.roller.random.nextInt()) % 5 * yStep);
			while (occupantAt(Terrain.cells[y][x]) > 0) {
				x = (byte)(anchorX + (Math.abs(Resources.roller.random.nextInt()) % 2 + 8) * xStep);
				y = (byte)(anchorY + Math.abs(Resources.roller.random.nextInt()) % 5 * yStep);
			}

			generalPositions[i] = new Position();
			generalPositions[i].x = x;
			generalPositions[i].y = y;
			Terrain.cells[y][x] = (byte)(Terrain.cells[y][x] | 64);
			unitStates[i] = 0;
		}
		for (byte i = unitCount; i < 10; i++) {
			unitStates[i] = 1;
		}
	}
	/**
	 * cityId above 0 sends the general to that city; otherwise he joins this city's reserve.
	 * With playerSide false, a city holding 10 generals takes nobody.
	 */
	public final void addUnit(General g, byte cityId, boolean playerSide) {
		// An ownerless destination (ownerId 0) joins the army of sideId with this general as
		// governor; a city whose ownerId equals the general's id makes him governor and calls
		// promoteLeader.
		if (cityId > 0) {
			City dest;
			if (playerSide) {
				dest = Resources.cities[cityId];
				dest.officers[dest.garrisonCount] = g;
				dest.garrisonCount++;
				dest.troopTotal += g.troops;
				if (dest.ownerId == 0) {
					Army army = Resources.armies[armyIndex(sideId)];
					army.cities[army.cityCount] = dest;
					army.cityCount++;
					dest.ownerId = army.leaderId;
					dest.rulerName = army.name;
					dest.governorId = g.id;
					dest.governorName = g.name;
				} else {
					if (dest.ownerId == g.id) {
						dest.governorId = g.id;
						dest.governorName = g.name;
						Resources.roller.promoteLeader(dest);
					}
				}
			}
			if (!playerSide) {
				dest = Resources.cities[cityId];
				if (dest.garrisonCount < 10) {
					dest.officers[dest.garrisonCount] = g;
					dest.garrisonCount++;
					dest.troopTotal += g.troops;
					if (dest.ownerId == 0) {
						// city.ownerId is still the losing owner here, because endPhase reassigns
						// the city only after the retreats.
						Army army = Resources.armies[armyIndex(city.ownerId)];
						army.cities[army.cityCount] = dest;
						army.cityCount++;
						dest.ownerId = army.leaderId;
						dest.rulerName = army.name;
						dest.governorId = g.id;
						dest.governorName = g.name;
					} else if (dest.ownerId == g.id) {
						dest.governorId = g.id;
						dest.governorName = g.name;
						Resources.roller.promoteLeader(dest);
					}
				}
			}
		} else {
			// A cityId of 0 or below keeps the general in this city's reserve, grown through
			// appendGeneral.
			city.reserve = Resources.appendGeneral(city.reserve, city.reserveCount, g);
			city.reserveCount++;
		}
		// Resetting retreatIndex makes the next retreat choice start at the first listed city.
		notifyUnitAdded(g, playerSide);
		Resources.battleCanvas.retreatIndex = 0;
	}
	// playerSideLost: the city held out; otherwise it passes to the army of sideId
	public final void endPhase(boolean playerSideLost) {
		// This path works in steps: processIndex survives between calls, each call places at most
		// one general, and the method returns after setting activeGeneral and repainting for the
		// next general to be shown. A later call continues from processIndex.
		if (playerSideLost) {
			// On the first step the attacker's brought gold and rice go to the chosen retreat
			// city, capped at 9999; a retreatIndex equal to cityCount moves nothing.
			if (processIndex == 0) {
				if (cityCount != Resources.battleCanvas.retreatIndex) {
					Resources.cities[cityIds[Resources.battleCanvas.retreatIndex]].gold = (short)(Resources.cities[cityIds[Resources.battleCanvas.retreatIndex]].gold + gold);
					Resources.cities[cityIds[Resources.battleCanvas.retreatIndex]].food = (short)(Resources.cities[cityIds[Resources.battleCanvas.retreatIndex]].food + food);
					if (Resources.cities[cityIds[Resources.battleCanvas.retreatIndex]].gold > 9999) {
						Resources.cities[cityIds[Resources.battleCanvas.retreatIndex]].gold = 9999;
					}
					if (Resources.cities[cityIds[Resources.battleCanvas.retreatIndex]].food > 9999) {
						Resources.cities[cityIds[Resources.battleCanvas.retreatIndex]].food = 9999;
					}
				}
			}
			if (processIndex < unitCount) {
				// Only attackers still in the field (state 0 or above 3) are placed; the loop
				// below passes over the others.
				if (unitStates[processIndex] == 0 || unitStates[processIndex] > 3) {
					addUnit(units[processIndex], cityIds[Resources.battleCanvas.retreatIndex], playerSideLost);
					processIndex++;
				}
			} else if (processIndex < unitCount + enemyCount) {
				addUnit(enemies[processIndex - unitCount], cityIds[Resources.battleCanvas.retreatIndex], playerSideLost);
				processIndex++;
			}
			for (; processIndex < unitCount; processIndex++) {
				if (unitStates[processIndex] == 0 || unitStates[processIndex] > 3) {
					Resources.battleCanvas.activeGeneral = units[processIndex];
					Resources.battleCanvas.repaint();
					return;
				}
			}
			for (; processIndex < unitCount + enemyCount; processIndex++) {

				updateCity(city);
				if (cityCount <= 0) {
					break;
				}
				// A captured defender (state 2) has his loyalty reset and is shown, and the next
				// call places him.
				if (enemyStates[processIndex - unitCount] == 2) {
					Resources.battleCanvas.activeGeneral = enemies[processIndex - unitCount];
					Resources.roller.resetLoyalty(Resources.battleCanvas.activeGeneral);
					Resources.battleCanvas.repaint();
					return;
				}

			}

			// Defenders still in the field stay in the city, and attackers in state 2 fill free
			// slots up to ten, with loyalty reset.
			General[] kept = new General[10];
			byte keptCount = 0;
			for (byte i = 0; i < enemyCount; i++) {
				if (enemyStates[i] == 0 || enemyStates[i] > 3) {
					kept[keptCount++] = enemies[i];
				}
			}
			enemies = kept;
			enemyCount = keptCount;
			for (byte i = 0; i < unitCount; i++) {
				if (enemyCount >= 10) {
					break;
				}
				if (unitStates[i] == 2) {
					Resources.roller.resetLoyalty(units[i]);
					enemies[enemyCount++] = units[i];
				}

			}

			// The city's gold goes back to the value saved at construction; with rewardPending the
			// attacker's brought stores are added, capped at 9999.
			city.gold = enemyGold;
			if (rewardPending) {
				city.food = (short)(city.food + food);
				city.gold = (short)(city.gold + gold);
				if (city.food > 9999) {
					city.food = 9999;
				}
				if (city.gold > 9999) {
					city.gold = 9999;
				}
			}

			assignUnits(enemyStates, enemies, enemyCount);
			changed = true;
			refresh();
			return;
		}
		// The city falls. Attackers in the field stay, captured ones (state 2) are kept apart, and
		// states 1 and 3 drop out of the roster.
		General[] captured = new General[10];
		General[] prisoners = new General[10];
		General[] staying = new General[10];
		byte stayingCount = 0;
		byte capturedCount = 0;
		byte leavingCount = 0;
		for (byte i = 0; i < unitCount; i++) {
			if (unitStates[i] == 0 || unitStates[i] > 3) {
				staying[stayingCount++] = units[i];
			} else if (unitStates[i] == 2) {
				captured[capturedCount++] = units[i];
			}

		}
		units = staying;
		unitCount = stayingCount;
		General[] leaving = new General[10];
		byte prisonerCount = 0;
		// If the leading defender is in state 2 or 3, or there is no retreat city, the winner
		// keeps the stores. A ruler (loyalty 100) also marks his army as defeated.
		if (enemyStates[0] == 2 || enemyStates[0] == 3) {
			rewardPending = true;
			if(enemies[0].loyalty==100){
				game.defeatedArmy=Resources.armies[armyIndex(city.ownerId)];
				game.defeatState=1;
			}

		} else if (this.actor.nextRetreatCity() < 0) {
			rewardPending = true;
			if(enemies[0].loyalty==100){
				game.defeatedArmy=Resources.armies[armyIndex(city.ownerId)];
				game.defeatState=1;
			}
		}
		// Defenders in the field try to retreat, and captured defenders become prisoners.
		for (byte i = 0; i < enemyCount; i++) {
			if (enemyStates[i] == 0 || enemyStates[i] > 3) {
				leaving[leavingCount++] = enemies[i];
			} else if (enemyStates[i] == 2) {
				prisoners[prisonerCount++] = enemies[i];
			}

		}
		enemies = leaving;
		enemyCount = leavingCount;
		for (byte i = 0; i < enemyCount; i++) {
			byte cityId = this.actor.nextRetreatCity();
			if (cityId >= 0) {
				// Unless the winner keeps the stores, the first defender to retreat carries the
				// city's rice and the saved gold to his destination, capped at 9999.
				if (!rewardPending && i == 0) {
					City dest = Resources.cities[cityId];

					dest.food = (short)(dest.food + city.food);
					dest.gold = (short)(dest.gold + enemyGold);
					if (dest.food > 9999) {
						dest.food = 9999;
					}
					if (dest.gold > 9999) {
						dest.gold = 9999;
					}

				}
				addUnit(enemies[i], cityId, playerSideLost);
			} else {

				// With no retreat city left, this defender and every one after him become
				// prisoners.
				for (byte j = i; j < enemyCount; j++) {
					prisoners[prisonerCount++] = enemies[j];
				}

				break;
			}

		}
		// Captured attackers go to retreat cities with their loyalty reset; once no city is left,
		// the rest rejoin the attackers. k advances only after a placement.
		for (byte k = 0; k < capturedCount;) {
			byte cityId = this.actor.nextRetreatCity();
			if (cityId >= 0) {
				Resources.roller.resetLoyalty(captured[k]);
				addUnit(captured[k], cityId, playerSideLost);
				k++;
			} else {
				for (byte j = k; j < capturedCount; j++) {
					units[unitCount++] = captured[j];
				}
				break;
			}
		}
		// Once there are 10 attackers, the rest go to the city's reserve.
		for (byte k = 0; k < prisonerCount; k++) {
			if (unitCount >= 10) {
				city.reserve = Resources.appendGeneral(city.reserve, city.reserveCount, prisoners[k]);
				city.reserveCount++;
			} else {
				Resources.roller.resetLoyalty(prisoners[k]);
				units[unitCount++] = prisoners[k];
			}
		}
		assignUnits(unitStates, units, unitCount);
		Army winner = Resources.armies[armyIndex(sideId)];
		Army loser = Resources.armies[armyIndex(city.ownerId)];
		// The count drops before the search, so a city in the last slot is not found and needs no
		// shift. Removing B from [A,B,C] finds index 1 and moves C into it. Removing C leaves
		// index at 2 and moves nothing.
		loser.cityCount--;
		byte index = loser.cityCount;
		for (byte j = 0; j < loser.cityCount; j++) {
			if (loser.cities[j].id == city.id) {
				index = j;
				break;
			}
		}
		for (byte j = index; j < loser.cityCount; j++) {
			loser.cities[j] = loser.cities[j + 1];
		}
		winner.cities[winner.cityCount] = city;
		winner.cityCount++;
		city.ownerId = winner.leaderId;
		city.rulerName = winner.name;
		// Reads units[0], so at least one attacker is expected to remain at this point.
		city.governorId = units[0].id;
		city.governorName = units[0].name;
		// A loser with no cities left is flagged on the canvas and its armyId is set to 0.
		if (loser.cityCount == 0) {
			Resources.battleCanvas.defeated = true;
			game.defeatState = 0;
			Resources.battleCanvas.repaint();
			loser.armyId = 0;
		}
		// The city's stores become what the attacker brought; with rewardPending the defender's
		// saved stores are added, so 6000 rice plus 5000 is capped at 9999.
		city.gold = gold;
		city.food = food;
		if (rewardPending) {
			city.food = (short)(city.food + enemyFood);
			city.gold = (short)(city.gold + enemyGold);
			if (city.food > 9999) {
				city.food = 9999;
			}
			if (city.gold > 9999) {
				city.gold = 9999;
			}
		}
		changed = true;
	}

	public final void finishBattle() {
		game.returnToMap();
	}
	/**
	 * Hands the turn to actor together with the battle canvas; endPhase also asks actor for
	 * retreat cities.
	 */
	public final void actOnTurn() {
		actor.act(this, Resources.battleCanvas);
	}
}
