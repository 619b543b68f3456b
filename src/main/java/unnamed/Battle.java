package unnamed;

import sango.Sango;

public final class Battle extends GameState {

	/**
	 * city_1 is the contested city: its owner and generals form the defending side. Its rice and
	 * gold are kept for doTurn.
	 */
	public Battle(Sango sango_0, MainGame mainGame_0, short short_0, City city_0, City city_1, General[] general_0, byte byte_0, short short_1, short short_2) {
		this.sango = sango_0;
		this.game = mainGame_0;
		this.sideId = short_0;
		this.city = city_1;
		ownerId = city.ownerId;
		units = general_0;
		battleSide = city.officers;
		unitCount = byte_0;
		enemyCount = city.garrisonCount;
		food = short_1;
		gold = short_2;
		foodBonus = city.food;
		cityGold = city.gold;
		ended = false;
	}
	public final void initBattle() {
		generalPositions = new Position[10];
		enemyPositions = new Position[10];
		attackerState = new byte[10];
		defenderState = new byte[10];
		int int_1 = 0;
		int int_2 = 0;
		byte byte_0 = 0;
		byte byte_1 = 0;
		// in every column, the first tile marked 2; the last one found is kept
		for (byte byte_2 = 0; byte_2 < 31; byte_2++) {
			for (byte byte_3 = 0; byte_3 < 19; byte_3++) {
				if (Terrain.cells[byte_3][byte_2] == 2) {
					byte_0 = byte_2;
					byte_1 = byte_3;
					// An anchor right of column 15 sets xStep to -1, so units are placed
					// leftwards. The same holds for rows below 10 and yStep.
					if (byte_2 > 15) {
						xStep = -1;
					} else {
						xBase = 0;
					}
					if (byte_3 > 10) {
						yStep = -1;
					} else {
						yBase = 0;
					}
					break;
				}

			}

		}
		enemyPositions[0] = new Position();
		enemyPositions[0].x = byte_0;
		enemyPositions[0].y = byte_1;
		defenderState[0] = 0;
		// Bit 128 marks a defender on the tile and bit 64 an attacker. The OR keeps the tile's
		// other bits.
		Terrain.cells[byte_1][byte_0] = (byte)(Terrain.cells[byte_1][byte_0] | 128);
		for (byte byte_2 = 1; byte_2 < enemyCount; byte_2++) {
			// Defenders land within 2 columns and 5 rows of the anchor. The retry loop needs a
			// free tile there, or it never ends.
			byte byte_3 = (byte)(byte_0 + Math.abs(Resources.roller.random.nextInt()) % 2 * xStep);
			byte byte_4 = (byte)(byte_1 + Math.abs(Resources.roller.random.nextInt()) % 5 * yStep);
			while (occupantAt(Terrain.cells[byte_4][byte_3]) > 0) {
				byte_3 = (byte)(byte_0 + Math.abs(Resources.roller.random.nextInt()) % 2 * xStep);
				byte_4 = (byte)(byte_1 + Math.abs(Resources.roller.random.nextInt()) % 5 * yStep);
			}

			enemyPositions[byte_2] = new Position();
			enemyPositions[byte_2].x = byte_3;
			enemyPositions[byte_2].y = byte_4;
			Terrain.cells[byte_4][byte_3] = (byte)(Terrain.cells[byte_4][byte_3] | 128);
			defenderState[byte_2] = 0;
		}
		// State 1 marks unused slots.
		for (byte byte_2 = enemyCount; byte_2 < 10; byte_2++) {
			defenderState[byte_2] = 1;
		}
		new EntryPool();
		for (byte byte_2 = 0; byte_2 < unitCount; byte_2++) {
			// Attackers start 8 or 9 columns from the anchor. For example, anchor column 20 with
			// xStep -1 gives column 12 or 11.
			byte byte_3 = (byte)(byte_0 + (Math.abs(Resources.roller.random.nextInt()) % 2 + 8) * xStep);
			byte byte_4 = (byte)(byte_1 + Math.abs(Resources.roller.random.nextInt()) % 5 * yStep);
			while (occupantAt(Terrain.cells[byte_4][byte_3]) > 0) {
				byte_3 = (byte)(byte_0 + (Math.abs(Resources.roller.random.nextInt()) % 2 + 8) * xStep);
				byte_4 = (byte)(byte_1 + Math.abs(Resources.roller.random.nextInt()) % 5 * yStep);
			}

			generalPositions[byte_2] = new Position();
			generalPositions[byte_2].x = byte_3;
			generalPositions[byte_2].y = byte_4;
			Terrain.cells[byte_4][byte_3] = (byte)(Terrain.cells[byte_4][byte_3] | 64);
			attackerState[byte_2] = 0;
		}
		for (byte byte_2 = unitCount; byte_2 < 10; byte_2++) {
			attackerState[byte_2] = 1;
		}
	}
	/**
	 * byte_0 above 0 sends the general to that city; otherwise he joins this city's idle list.
	 * With boolean_0 false, a city holding 10 generals takes nobody.
	 */
	public final void addUnit(General general_0, byte byte_0, boolean boolean_0) {
		if (byte_0 > 0) {
			City city_0;
			if (boolean_0) {
				city_0 = Resources.cities[byte_0];
				city_0.officers[city_0.garrisonCount] = general_0;
				city_0.garrisonCount++;
				city_0.troopTotal += general_0.troops;
				if (city_0.ownerId == 0) {
					Army army_0 = Resources.troops[armyIndex(sideId)];
					army_0.cities[army_0.cityCount] = city_0;
					army_0.cityCount++;
					city_0.ownerId = army_0.leaderId;
					city_0.rulerName = army_0.name;
					city_0.governorId = general_0.id;
					city_0.governorName = general_0.name;
				} else {
					if (city_0.ownerId == general_0.id) {
						city_0.governorId = general_0.id;
						city_0.governorName = general_0.name;
						Resources.roller.promoteLeader(city_0);
					}
				}
			}
			if (!boolean_0) {
				city_0 = Resources.cities[byte_0];
				if (city_0.garrisonCount < 10) {
					city_0.officers[city_0.garrisonCount] = general_0;
					city_0.garrisonCount++;
					city_0.troopTotal += general_0.troops;
					if (city_0.ownerId == 0) {
						// city.ownerId is still the losing owner here, because doTurn reassigns
						// the city only after the retreats.
						Army army_0 = Resources.troops[armyIndex(city.ownerId)];
						army_0.cities[army_0.cityCount] = city_0;
						army_0.cityCount++;
						city_0.ownerId = army_0.leaderId;
						city_0.rulerName = army_0.name;
						city_0.governorId = general_0.id;
						city_0.governorName = general_0.name;
					} else if (city_0.ownerId == general_0.id) {
						city_0.governorId = general_0.id;
						city_0.governorName = general_0.name;
						Resources.roller.promoteLeader(city_0);
					}
				}
			}
		} else {
			city.reserve = Resources.appendGeneral(city.reserve, city.reserveCount, general_0);
			city.reserveCount++;
		}
		notifyUnitAdded(general_0, boolean_0);
		// Each added general resets the canvas choice to its first option.
		Resources.battleCanvas.retreatIndex = 0;
	}
	// boolean_0: the city held out; otherwise it passes to the army of sideId
	public final void endPhase(boolean boolean_0) {
		// One general per call. processIndex walks the attackers, then the defenders at unitCount
		// and above. Each return after a repaint leaves the rest for a later call.
		if (boolean_0) {
			if (processIndex == 0) {
				// On the first call, unless the last option was chosen, rice and gold go to the
				// chosen city, capped at 9999. The short sum cannot wrap: 9999 + 9999 = 19998.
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
				if (attackerState[processIndex] == 0 || attackerState[processIndex] > 3) {
					addUnit(units[processIndex], cityIds[Resources.battleCanvas.retreatIndex], boolean_0);
					processIndex++;
				}
			} else if (processIndex < unitCount + enemyCount) {
				addUnit(battleSide[processIndex - unitCount], cityIds[Resources.battleCanvas.retreatIndex], boolean_0);
				processIndex++;
			}
			for (; processIndex < unitCount; processIndex++) {
				if (attackerState[processIndex] == 0 || attackerState[processIndex] > 3) {
					Resources.battleCanvas.activeGeneral = units[processIndex];
					Resources.battleCanvas.repaint();
					return;
				}
			}
			for (; processIndex < unitCount + enemyCount; processIndex++) {

				updateCity(city);
				// With no city to retreat to, the defender prompts stop.
				if (cityCount <= 0) {
					break;
				}
				if (defenderState[processIndex - unitCount] == 2) {
					Resources.battleCanvas.activeGeneral = battleSide[processIndex - unitCount];
					Resources.roller.resetMorale(Resources.battleCanvas.activeGeneral);
					Resources.battleCanvas.repaint();
					return;
				}

			}

			// Defenders in state 0 or above 3 stay. Attackers in state 2 are reset and join them.
			General[] general_0 = new General[10];
			byte byte_0 = 0;
			for (byte byte_1 = 0; byte_1 < enemyCount; byte_1++) {
				if (defenderState[byte_1] == 0 || defenderState[byte_1] > 3) {
					general_0[byte_0++] = battleSide[byte_1];
				}
			}
			battleSide = general_0;
			enemyCount = byte_0;
			for (byte byte_1 = 0; byte_1 < unitCount; byte_1++) {
				if (enemyCount >= 10) {
					break;
				}
				if (attackerState[byte_1] == 2) {
					Resources.roller.resetMorale(units[byte_1]);
					battleSide[enemyCount++] = units[byte_1];
				}

			}

			// Gold goes back to the value saved when the battle began.
			city.gold = (short)(cityGold);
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

			assignUnits(defenderState, battleSide, enemyCount);
			changed = true;
			refresh();
			return;
		}
		General[] general_1 = new General[10];
		General[] general_2 = new General[10];
		General[] general_3 = new General[10];
		byte byte_2 = 0;
		byte byte_3 = 0;
		byte byte_4 = 0;
		for (byte byte_1 = 0; byte_1 < unitCount; byte_1++) {
			if (attackerState[byte_1] == 0 || attackerState[byte_1] > 3) {
				general_3[byte_2++] = units[byte_1];
			} else if (attackerState[byte_1] == 2) {
				general_1[byte_3++] = units[byte_1];
			}

		}
		units = general_3;
		unitCount = byte_2;
		General[] general_4 = new General[10];
		byte byte_5 = 0;
		// If the leading defender is in state 2 or 3, or there is no retreat city, the winner
		// keeps the stores. A leader of rank 100 also marks his army as defeated.
		if (defenderState[0] == 2 || defenderState[0] == 3) {
			rewardPending = true;
			if(battleSide[0].morale==100){
				game.defeatedArmy=Resources.troops[armyIndex(city.ownerId)];
				game.defeatState=1;
			}

		} else if (this.actor.nextActor() < 0) {
			rewardPending = true;
			if(battleSide[0].morale==100){
				game.defeatedArmy=Resources.troops[armyIndex(city.ownerId)];
				game.defeatState=1;
			}
		}
		for (byte byte_1 = 0; byte_1 < enemyCount; byte_1++) {
			if (defenderState[byte_1] == 0 || defenderState[byte_1] > 3) {
				general_4[byte_4++] = battleSide[byte_1];
			} else if (defenderState[byte_1] == 2) {
				general_2[byte_5++] = battleSide[byte_1];
			}

		}
		battleSide = general_4;
		enemyCount = byte_4;
		byte byte_1 = 0;
		for (; byte_1 < enemyCount; byte_1++) {
			byte byte_6 = 0;
			if ((byte_6 = this.actor.nextActor()) >= 0) {
				// Only the first retreating defender carries off the city's rice and saved gold,
				// and only when the winner does not keep them.
				if (!rewardPending && byte_1 == 0) {
					City city_0 = Resources.cities[byte_6];

					city_0.food = (short)(city_0.food + city.food);
					city_0.gold = (short)(city_0.gold + cityGold);
					if (city_0.food > 9999) {
						city_0.food = 9999;
					}
					if (city_0.gold > 9999) {
						city_0.gold = 9999;
					}

				}
				addUnit(battleSide[byte_1], byte_6, boolean_0);
			} else {

				// With no city left, the remaining defenders join the state-2 list that goes over
				// to the attacker.
				for (byte byte_7 = byte_1; byte_7 < enemyCount; byte_7++) {
					general_2[byte_5++] = battleSide[byte_7];
				}

				break;
			}

		}
		for (byte byte_12 = 0; byte_12 < byte_3;) {
			byte byte_6 = 0;
			if ((byte_6 = this.actor.nextActor()) >= 0) {
				Resources.roller.resetMorale(general_1[byte_12]);
				addUnit(general_1[byte_12], byte_6, boolean_0);
				byte_12++;
			} else {
				for (byte byte_7 = byte_12; byte_7 < byte_3; byte_7++) {
					units[unitCount++] = general_1[byte_7];
				}
				break;
			}
		}
		// Once there are 10 attackers, the rest go to the city's idle list.
		for (byte byte_13 = 0; byte_13 < byte_5; byte_13++) {
			if (unitCount >= 10) {
				city.reserve = Resources.appendGeneral(city.reserve, city.reserveCount, general_2[byte_13]);
				city.reserveCount++;
			} else {
				Resources.roller.resetMorale(general_2[byte_13]);
				units[unitCount++] = general_2[byte_13];
			}
		}
		assignUnits(attackerState, units, unitCount);
		Army army_1 = Resources.troops[armyIndex(sideId)];
		Army army_2 = Resources.troops[armyIndex(city.ownerId)];
		Army army_3 = army_2;
		// The count drops before the search, so a city in the last slot is not found and needs no
		// shift. Removing B from [A,B,C] finds index 1 and moves C into it. Removing C leaves
		// byte_9 at 2 and moves nothing.
		army_3.cityCount = (byte)(army_3.cityCount - 1);
		byte byte_9 = army_3.cityCount;
		for (byte byte_10 = 0; byte_10 < army_3.cityCount; byte_10++) {
			if ((army_3.cities[byte_10]).id == city.id) {
				byte_9 = byte_10;
				break;
			}
		}
		for (byte byte_11 = byte_9; byte_11 < army_3.cityCount; byte_11++) {
			army_3.cities[byte_11] = army_3.cities[byte_11 + 1];
		}
		army_1.cities[army_1.cityCount] = city;
		army_1.cityCount++;
		city.ownerId = army_1.leaderId;
		city.rulerName = army_1.name;
		// At least one attacker must remain in units.
		city.governorId = units[0].id;
		city.governorName = units[0].name;
		// An army that loses its last city is eliminated.
		if (army_3.cityCount == 0) {
			Resources.battleCanvas.defeated = true;
			game.defeatState = 0;
			Resources.battleCanvas.repaint();
			army_3.armyId = 0;
		}
		// The city keeps only the brought rice and gold unless the stores were kept. Either way
		// the totals are capped at 9999.
		city.gold = (short)(gold);
		city.food = (short)(food);
		if (rewardPending) {
			city.food = (short)(city.food + foodBonus);
			city.gold = (short)(city.gold + cityGold);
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
	public final void actOnTurn() {
		actor.act(this, Resources.battleCanvas);
	}
}
