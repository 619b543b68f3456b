/*
 * Plays one computer side in a battle. Subclasses supply the scoring and planning, and the final
 * helpers here fill a Plan with targets, pick an action, and carry out tactics or retreats. A Plan
 * passes through collectMoves or chooseAction and then to executeAction, which dispatches on
 * plan.action. Steps that show something set a messageCode on Resources.battleCanvas, repaint, and
 * then call battle.wait(). Any exception from those waits is swallowed.
 */
package unnamed;

public abstract class BattleAi {

    public BattleCanvas2 ui;
    public GameState battle;

    public BattleAi(GameState battle, BattleCanvas2 ui)
    {
        this.battle = battle;
        this.ui = ui;
    }

    public abstract void initState(GameState state, BattleCanvas2 canvas);

    public abstract void attachState(GameState state, BattleCanvas2 canvas);

    public abstract int scoreAttack(int unitIdx, int targetIdx);

    public abstract void planMove(byte unitIdx, byte mode, Plan plan);

    public abstract void planAction(int unitIdx, Plan plan);

    /**
     * Returns true once any city in c's group is unowned, or is owned by playerId with fewer than
     * 10 garrisoned generals. An empty group gives false.
     */
    public final boolean canReinforce(City c, short playerId)
    {
        CityGroup r = Resources.findGroup(c.id);
        for(int i = 0; i < r.count; i++)
        {
            City dest = Resources.cities[r.cityIds[i]];
            if(dest.ownerId == playerId && dest.garrisonCount < 10)
                return true;
            if(dest.ownerId == 0)
                return true;
        }

        return false;
    }

    /**
     * Keeps each unit whose state is not 1..3, that lies within 5 cells of enemy startPos on both
     * axes, and that scoreAttack rates non-negative. For example, an enemy at (10,4) and a unit at
     * (16,4) give dx 6, so that unit is skipped. Entries are appended from plan.candidateCount,
     * which is not reset here.
     */
    public final void collectMoves(byte startPos, Plan plan)
    {
        plan.candidates = new byte[battle.unitCount];
        for(byte j = 0; j < battle.unitCount; j++)
        {
            if(battle.unitStates[j] > 0 && battle.unitStates[j] < 4)
                continue;
            int dx = Math.abs(battle.enemyPositions[startPos].x - battle.generalPositions[j].x);
            int dy = Math.abs(battle.enemyPositions[startPos].y - battle.generalPositions[j].y);
            if(dx > 5 || dy > 5)
                continue;
            if(scoreAttack(startPos, j) >= 0)
            {
                plan.candidates[plan.candidateCount] = j;
                plan.candidateCount++;
            }
        }

    }

    public final void chooseAction(byte startPos, Plan plan)
    {
        // If any of the low seven state bits is set, the action becomes 0, which executeAction
        // ignores.
        if((battle.enemyStates[startPos] & 0x7f) != 0)
        {
            plan.action = 0;
            return;
        }
        plan.action = 1;
        planMove(startPos, (byte)0, plan);
    }

    public final synchronized void showBattle(int myIdx, int x)
    {
        try
        {
            Resources.battleCanvas.messageCode = 2;
            Resources.battleCanvas.repaint();
            battle.wait();
            // Terrain.cells is indexed [y][x], and the low four bits of the general's cell are
            // passed to the scene.
            new BattleScene(Resources.battleCanvas, battle.sango, battle.units[myIdx], battle.enemies[x], false, (byte)(Terrain.cells[battle.generalPositions[myIdx].y][battle.generalPositions[myIdx].x] & 0xf));
            battle.wait();
        }
        catch(Exception e) { }
    }

    public final void useTactic(int startPos, Plan plan)
    {
        // plan.candidateCount must be above zero or the modulo throws. Mobility is charged before
        // the damage roll, so a failed tactic still costs it.
        byte target = plan.candidates[Resources.roller.nextNonNegative() % plan.candidateCount];
        byte stance = (byte)scoreAttack(startPos, target);
        if(stance < 0)
            return;
        battle.enemyMobility -= battle.tacticCost(stance);
        int dmg = battle.tacticDamage(battle.enemies[startPos], battle.units[target], stance, battle.food);
        if(dmg > 0)
        {
            battle.applyTactic(dmg, stance);
            short oldTroops = battle.units[target].troops;
            battle.damageUnit(battle.units[target], battle.unitStates, target, (byte)startPos, dmg, false);
            // Experience grows by the troops the target lost; a drop from 800 to 650 adds 150.
            battle.enemies[startPos].experience += oldTroops - battle.units[target].troops;
            Resources.roller.updateRank(battle.enemies[startPos]);
        } else
        {
            battle.resultMessage = "\u8ba1\u7b56\u5931\u8d25\uff01";
        }
        Resources.battleCanvas.messageCode = 4;
        Resources.battleCanvas.repaint();
        try
        {
            battle.wait();
        }
        catch(Exception e) { }
        Resources.battleCanvas.repaint();
    }

    public final byte pickTargetId()
    {
        // Applies the same city test as canReinforce, but for battle.sideId. Returns the id of a
        // random qualifying city, or -1 if none qualifies.
        CityGroup r = Resources.findGroup(battle.city.id);
        City candidates[] = new City[r.count];
        byte count = 0;
        for(int i = 0; i < r.count; i++)
        {
            City dest = Resources.cities[r.cityIds[i]];
            if(dest.ownerId == battle.sideId && dest.garrisonCount < 10)
            {
                candidates[count] = dest;
                count++;
            } else
            if(dest.ownerId == 0)
            {
                candidates[count] = dest;
                count++;
            }
        }

        if(count > 0)
            return candidates[Resources.roller.nextNonNegative() % count].id;
        else
            return -1;
    }

    public final synchronized void retreatUnit(int startPos)
    {
        try
        {
            Resources.battleCanvas.messageCode = 3;
            Resources.battleCanvas.repaint();
            battle.wait();
            byte target = pickTargetId();
            battle.addUnit(battle.enemies[startPos], target, false);
            Resources.battleCanvas.repaint();
            return;
        }
        catch(Exception e) { }
    }

    /**
     * Any action value other than 1..3 does nothing, but the 500 ms pause always follows.
     */
    public final void executeAction(int startPos, Plan plan)
    {
        switch(plan.action)
        {
        case 1:
            planAction(startPos, plan);
            break;

        case 2:
            useTactic(startPos, plan);
            break;

        case 3:
            retreatUnit(startPos);
            break;
        }
        try
        {
            Thread.sleep(500L);
        }
        catch(Exception e) { }
    }

    public final void reduceGarrison(General p)
    {
        // Takes half the troops plus a roll mod 100. If that is under 200, it becomes 200 plus a
        // fresh roll, and it is never more than the general has. Example: 300 troops and a roll of
        // 40 give 190, so a new roll of 50 makes 250, leaving 50 troops.
        int base = p.troops / 2;
        int garrisonTroops = base + Resources.roller.nextNonNegative() % 100;
        if(garrisonTroops < 200)
            garrisonTroops = 200 + Resources.roller.nextNonNegative() % 100;
        if(garrisonTroops > p.troops)
            garrisonTroops = p.troops;
        p.troops -= garrisonTroops;
    }
}
