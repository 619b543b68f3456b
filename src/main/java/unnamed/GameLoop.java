/*
 * Runs the campaign on its own thread. run starts or resumes a game, then gameLoop plays years of
 * rounds until the local side wins, loses, quits or aborts. In each round, runTurns gives the
 * seven army seats a turn in random order, and playRound then handles victory checks, city events,
 * seasonal changes, healing and alliance timers. After the last round of a year, processEvents
 * opens the next year. The thread holds its own monitor for the whole of run, so each wait() in
 * these methods pauses until wakeWaiters is called; abortRequested makes the game reload its saved
 * record and resume mid-round.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import sango.Sango;

public final class GameLoop extends Thread {

    public Sango game;
    public MainGame board;
    public Army localPlayer;
    public Army activeSide;
    public TurnController controller;
    /**
     * Holds one flag per seat: 1 while the seat has not played this round, 0 once it has been
     * picked. playRound sets all seven back to 1.
     */
    public byte pickFlags[];
    public boolean abortRequested;
    public boolean quitRequested;
    /**
     * The first seat counter used by runTurns. loadGame sets it so that a resumed round runs only
     * the seats still left to play.
     */
    public byte resumeIndex = 0;
    public byte saveSlot;

    public GameLoop(Sango game, Army localPlayer)
    {
        this.game = game;
        this.localPlayer = localPlayer;
        abortRequested = false;
        quitRequested = false;
    }

    /**
     * Replaces Resources.roller and builds a controller bound to the current board, so board must
     * be set before this is called.
     */
    public final void initServices()
    {
        Resources.roller = new RouteEvaluator();
        controller = new DefaultTurnController(this, board);
        Resources.roller.initRandom();
    }

    public final void startNewGame()
    {
        board = new MainGame();
        initServices();
        board.init(game, localPlayer, this);
        // A placeholder until pickNextSlot chooses the first seat.
        activeSide = Resources.armies[1];
        pickFlags = new byte[7];
        for(int i = 0; i < 7; i++)
            pickFlags[i] = 1;

    }

    public final void resumeGame()
    {
        // A provisional value that loadGame replaces with the army index from record 2. pickFlags
        // is allocated here because loadGame fills it in place.
        localPlayer = Resources.armies[1];
        board = new MainGame();
        board.init(game, this);
        pickFlags = new byte[7];
        loadGame();
    }

    public final void pickNextSlot()
    {
        // n is from 1 to 7. The walk stops at the n-th unpicked seat, wrapping past seat 6. With
        // flags {0,1,1,0,...} and n=2 it stops at idx 2, so armies[3] moves.
        int n = Math.abs(Resources.roller.random.nextInt()) % 7 + 1;
        // At least one flag must still be 1; if all seven are 0, n never reaches zero and the walk
        // does not end.
        int idx = 0;
        // walk round the seats, counting only those not yet picked this round
        while(n > 0 && (n -= pickFlags[idx]) != 0)
            if(++idx == 7)
                idx = 0;

        pickFlags[idx] = 0;
        // Seats 0..6 map to armies 1..7.
        activeSide = Resources.armies[idx + 1];
    }

    public final synchronized void wakeWaiters()
    {
        // Wakes any thread blocked in wait() on this object, which every pause in this class uses.
        notifyAll();
    }

    public final synchronized void runTurns()
    {
        // After a load, abortRequested is still set, so the first pass goes to localPlayer through
        // resumeTurn. With k seats already played, resumeIndex is k-1, which leaves room for that
        // pass plus the 7-k seats left; for example, k=3 starts at seat 2 and runs 5 passes.
        for(byte seat = resumeIndex; seat < 7; seat++)
        {
            if(!abortRequested)
                pickNextSlot();
            else
                activeSide = localPlayer;
            // A seat whose armyId is 0 or less is skipped, as loadGame sets for an army with no
            // cities, but it stays marked as picked.
            if(activeSide.armyId <= 0)
                continue;
            // The local side's turn is handed to the board, and this thread waits. An abort or
            // quit then leaves with resumeIndex unchanged.
            if(activeSide.armyId == localPlayer.armyId)
            {
                if(!abortRequested)
                    board.beginTurn();
                else
                {
                    abortRequested = false;
                    board.resumeTurn();
                }
                try
                {
                    wait();
                }
                catch(Exception e) { }
                if(abortRequested || quitRequested)
                    return;
                continue;
            }
            // Computer sides play straight through the controller, followed by a two-second pause
            // with the monitor still held.
            Resources.mainCanvas.repaint();
            board.updateView();
            controller.playTurn(activeSide);
            System.gc();
            try
            {
                Thread.sleep(2000L);
            }
            catch(Exception e) { }
        }

        // This line is reached only after a full pass, so the next round starts from seat 0.
        resumeIndex = 0;
    }

    public final boolean allOwnedByLocal()
    {
        // Checks cities 1..36; index 0 is never read.
        for(byte idx = 1; idx < 37; idx++)
            if(Resources.cities[idx].ownerId != localPlayer.leaderId)
                return false;

        return true;
    }

    public final boolean noneOwnedByLocal()
    {
        for(byte idx = 1; idx < 37; idx++)
            if(Resources.cities[idx].ownerId == localPlayer.leaderId)
                return false;

        return true;
    }

    public final boolean playRound()
    {
        // Has room for all 36 cities, filled from index 0.
        City batch[] = new City[37];
        byte batchCount = 0;
        // A win or loss screen ends play: once the wait ends, false tells playUntilEnd to stop.
        if(allOwnedByLocal())
        {
            ResultCanvas win = new ResultCanvas(this, (byte)0);
            Display.getDisplay(game).setCurrent(win);
            try
            {
                wait();
            }
            catch(Exception e) { }
            return false;
        }
        if(noneOwnedByLocal())
        {
            ResultCanvas lose = new ResultCanvas(this, (byte)1);
            Display.getDisplay(game).setCurrent(lose);
            try
            {
                wait();
            }
            catch(Exception e) { }
            return false;
        }
        // Each city rolls for a common event. Only if none hits does each city roll for a rare
        // one, so a round shows at most one of the two batches.
        Resources.turn++;
        short cityIdx;
        for(cityIdx = 1; cityIdx < 37; cityIdx++)
            if(Resources.roller.rollEvent())
                batch[batchCount++] = Resources.cities[cityIdx];

        if(batchCount < 1)
        {
            for(cityIdx = 1; cityIdx < 37; cityIdx++)
                if(Resources.roller.rollRareDrop())
                    batch[batchCount++] = Resources.cities[cityIdx];

        } else
        {
            for(cityIdx = 0; cityIdx < batchCount; cityIdx++)
                Resources.roller.decayTroop(batch[cityIdx]);

            // Event kind 6, 7 or 8 is picked at random for the whole batch. batchCount is cleared
            // afterwards so the block below is skipped.
            EventScreen screen = new EventScreen((byte)(Resources.roller.nextNonNegative() % 3 + 6), this, batch, batchCount);
            Display.getDisplay(game).setCurrent(screen);
            try
            {
                wait();
            }
            catch(Exception e) { }
            batchCount = 0;
            Display.getDisplay(game).setCurrent(Resources.mainCanvas);
            Resources.mainCanvas.repaint();
        }
        if(batchCount > 0)
        {
            for(cityIdx = 0; cityIdx < batchCount; cityIdx++)
                Resources.roller.decayTroopFull(batch[cityIdx]);

            EventScreen screen = new EventScreen((byte)9, this, batch, batchCount);
            Display.getDisplay(game).setCurrent(screen);
            try
            {
                wait();
            }
            catch(Exception e) { }
            Display.getDisplay(game).setCurrent(Resources.mainCanvas);
            Resources.mainCanvas.repaint();
        }
        // Turn 4 and turn 10 each apply a one-off change to every city and show a matching screen;
        // other turns skip both.
        if(Resources.turn == 4)
        {
            for(cityIdx = 1; cityIdx < 37; cityIdx++)
                Resources.cities[cityIdx].applyUpkeep();

            EventScreen screen = new EventScreen((byte)10, this, (City)null, (City)null);
            Display.getDisplay(game).setCurrent(screen);
            try
            {
                wait();
            }
            catch(Exception e) { }
            Display.getDisplay(game).setCurrent(Resources.mainCanvas);
            Resources.mainCanvas.repaint();
        } else
        if(Resources.turn == 10)
        {
            for(cityIdx = 1; cityIdx < 37; cityIdx++)
                Resources.cities[cityIdx].applyHarvest();

            EventScreen screen = new EventScreen((byte)11, this, (City)null, (City)null);
            Display.getDisplay(game).setCurrent(screen);
            try
            {
                wait();
            }
            catch(Exception e) { }
            Display.getDisplay(game).setCurrent(Resources.mainCanvas);
            Resources.mainCanvas.repaint();
        }
        // Generals 1..228 regain a tenth of maxHp, capped at the maximum. With max 80 and
        // hp 75, 75+8=83 is capped to 80. A maxHp under 10 gives no recovery.
        for(cityIdx = 1; cityIdx < 229; cityIdx++)
            if(Resources.generals[cityIdx].hp < Resources.generals[cityIdx].maxHp)
            {
                Resources.generals[cityIdx].hp += Resources.generals[cityIdx].maxHp / 10;
                if(Resources.generals[cityIdx].hp > Resources.generals[cityIdx].maxHp)
                    Resources.generals[cityIdx].hp = Resources.generals[cityIdx].maxHp;
            }

        for(cityIdx = 0; cityIdx < Alliance.count; cityIdx++)
        {
            // An expired alliance is shown for its matching army and then removed by moving the
            // last entry into its slot. The loop index is stepped back so that slot is checked
            // again. Example: with count 3, if entry 0 expires, entry 2 moves to slot 0, count
            // becomes 2, and slot 0 is re-checked with its timer decremented for this round.
            Resources.alliances[cityIdx].turnsLeft--;
            if(Resources.alliances[cityIdx].turnsLeft <= 0)
            {
                byte army = 1;
                for(; army <= 7; army++)
                    if(Resources.armies[army].armyId == Resources.alliances[cityIdx].armyId)
                    {
                        try
                        {
                            Resources.mainCanvas.showArmy(Resources.armies[army]);
                            Resources.mainCanvas.repaint();
                            wait();
                        }
                        catch(Exception e) { }
                        Resources.mainCanvas.repaint();
                        break;
                    }

                Resources.alliances[cityIdx] = Resources.alliances[Alliance.count - 1];
                Resources.alliances[Alliance.count - 1] = null;
                Alliance.count--;
                cityIdx--;
            }
        }

        // Seats 1..7 map to flag slots 0..6, which readies every seat for the next round.
        for(cityIdx = 1; cityIdx < 8; cityIdx++)
            pickFlags[cityIdx - 1] = 1;

        return true;
    }

    public final boolean playUntilEnd()
    {
        // Rounds continue while turn is below 13, and playRound raises turn by one each round.
        // Returns false only on a win or loss; quit, abort and year end return true.
        while(Resources.turn < 13)
        {
            runTurns();
            if(abortRequested || quitRequested)
                return true;
            if(!playRound())
                return false;
        }
        return true;
    }

    public final void processEvents()
    {
        // Starts the year at turn 1. Each of the 26 scheduled generals whose year has arrived then
        // joins the city whose garrison holds the entry's host general.
        Resources.turn = 1;
        Resources.year++;
        Resources.startYear(Resources.year);
        for(byte ev = 0; ev < 26; ev++)
            if(Resources.scheduled[ev].year == Resources.year)
            {
                General found = null;
                City sourceCity = null;
                General r = Resources.generals[Resources.scheduled[ev].generalId];
                // The inner break leaves only the garrison loop; the outer check stops the city
                // search at the first match. If no garrison holds the host, the entry is dropped.
                for(byte i = 1; i < 37; i++)
                {
                    for(byte j = 0; j < Resources.cities[i].garrisonCount; j++)
                        if(Resources.cities[i].officers[j].id == Resources.scheduled[ev].hostId)
                        {
                            found = Resources.cities[i].officers[j];
                            sourceCity = Resources.cities[i];
                            break;
                        }

                    if(sourceCity != null)
                        break;
                }

                if(sourceCity != null)
                {
                    // A garrison of fewer than 10 takes the general directly, showing a screen
                    // only when the local player owns the city. A full garrison sends the general
                    // to the reserve instead.
                    if(sourceCity.garrisonCount < 10)
                    {
                        sourceCity.officers[sourceCity.garrisonCount++] = r;
                        if(sourceCity.ownerId == localPlayer.leaderId)
                        {
                            EventScreen screen = new EventScreen((byte)12, this, r, found);
                            Display.getDisplay(game).setCurrent(screen);
                            try
                            {
                                wait();
                            }
                            catch(Exception e) { }
                            Display.getDisplay(game).setCurrent(Resources.mainCanvas);
                            Resources.mainCanvas.repaint();
                        }
                    } else
                    {
                        sourceCity.reserve = Resources.appendGeneral(sourceCity.reserve, sourceCity.reserveCount++, r);
                    }
                }
            }

    }

    public final void gameLoop()
    {
        do
        {
            // Plays years back to back. Any result other than a completed year ends this loop and
            // leaves run to choose between reloading, quitting and the end screen.
            if(!playUntilEnd())
                return;
            if(quitRequested)
                return;
            if(abortRequested)
                return;
            processEvents();
        } while(true);
    }

    public final void showEndScreen()
    {
        LordSelectScreen ending = new LordSelectScreen(game);
        Display.getDisplay(game).setCurrent(ending);
    }

    public final short loadCity(City c, byte data[], int offset)
    {
        // Two-byte values are stored as high << 7 | low; bytes 5 then 2 give 2 << 7 | 5 = 261.
        // flags packs four bytes the same way, in 7-bit steps.
        c.ownerId = (short)(data[offset + 1] << 7 | data[offset]);
        c.governorId = (short)(data[offset + 3] << 7 | data[offset + 2]);
        if(c.ownerId > 0)
        {
            c.rulerName = Resources.generals[c.ownerId].name;
            c.governorName = Resources.generals[c.governorId].name;
        } else
        {
            c.rulerName = null;
            c.governorName = null;
        }
        c.type = data[offset + 4];
        c.food = (short)(data[offset + 6] << 7 | data[offset + 5]);
        c.gold = (short)(data[offset + 8] << 7 | data[offset + 7]);
        c.population = (short)(data[offset + 10] << 7 | data[offset + 9]);
        c.morale = (short)(data[offset + 12] << 7 | data[offset + 11]);
        c.flags = data[offset + 16] << 21 | data[offset + 15] << 14 | data[offset + 14] << 7 | data[offset + 13];
        c.facilities = data[offset + 17];
        c.garrisonCount = data[offset + 18];
        c.reserveCount = data[offset + 19];
        c.wanderingCount = data[offset + 20];
        c.loyalty = (short)(data[offset + 22] << 7 | data[offset + 21]);
        c.fortification = (short)(data[offset + 24] << 7 | data[offset + 23]);
        c.taxRate = data[offset + 25];
        c.recruitRate = data[offset + 26];
        // The fixed 27-byte header length. loadGame reads the general references that follow it.
        return 27;
    }

    public final General readCardRef(byte data[], int offset)
    {
        // Uses the same two-byte layout as loadCity, and the id indexes Resources.generals
        // directly.
        short id = (short)(data[offset + 1] << 7 | data[offset]);
        return Resources.generals[id];
    }

    /**
     * Reads an 11-byte general record and returns the offset just past it, whereas loadCity
     * returns a length.
     */
    public final int loadCard(byte data[], int offset, short id)
    {
        General g = Resources.generals[id];
        g.rank = data[offset];
        g.attack = data[offset + 1];
        g.troops = (short)(data[offset + 3] << 7 | data[offset + 2]);
        g.hp = data[offset + 4];
        g.command = data[offset + 5];
        g.loyalty = data[offset + 6];
        // Unlike the other pairs, experience uses a full 8-bit shift with the low byte masked:
        // high byte 1 and low byte 44 give 256 + 44 = 300.
        g.experience = (short)(data[offset + 8] << 8 | data[offset + 7] & 0xFF);
        g.weaponId = data[offset + 9];
        g.armorId = data[offset + 10];
        offset += 11;
        return offset;
    }

    public final void loadPlayer(Army p, byte data[], int offset)
    {
        p.leaderId = (short)(data[offset + 1] << 7 | data[offset]);
        p.name = Resources.generals[p.leaderId].name;
        // cityCount restarts at 0 so that loadGame can rebuild the army's city list from the city
        // owners.
        p.cityCount = 0;
    }

    /**
     * Record layout: 1 = seven seat flags, 2 = player and calendar, 3 = cities with their 2-byte
     * general refs, 4 = generals 1..228, 5 = players, alliances and options.
     */
    public final void loadGame()
    {
        // Any exception ends the load quietly and keeps whatever fields were already read. A
        // saveSlot outside 0..4 leaves the name null, and the open throws. An opened store is
        // closed either way.
        RecordStore rs = null;
        try
        {
            String s = null;
            switch(saveSlot)
            {
            default:
                break;

            case 0:
                s = "record0";
                break;

            case 1:
                s = "record1";
                break;

            case 2:
                s = "record2";
                break;

            case 3:
                s = "record3";
                break;

            case 4:
                s = "record4";
                break;
            }
            rs = RecordStore.openRecordStore(s, true);
            byte tmpCode[] = rs.getRecord(1);
            // Starts at -1 and counts the seats already played (flag 0), which gives runTurns its
            // first seat for the resumed round.
            resumeIndex = -1;
            byte i = 0;
            for(; i < 7; i++)
                if(tmpCode[i] == 0)
                {
                    pickFlags[i] = 0;
                    resumeIndex++;
                } else
                {
                    pickFlags[i] = tmpCode[i];
                }

            tmpCode = rs.getRecord(2);
            localPlayer = Resources.armies[tmpCode[0]];
            // Record 2 holds, in order: army index, two board values, turn, year as a 7-bit pair,
            // and season.
            board.restoreState(localPlayer, tmpCode[1], tmpCode[2]);
            Resources.turn = tmpCode[3];
            Resources.year = (short)(tmpCode[5] << 7 | tmpCode[4]);
            Resources.season = tmpCode[6];
            // Runs after localPlayer and board are restored, so the new controller is bound to the
            // restored board.
            initServices();
            tmpCode = rs.getRecord(3);
            byte b = 1;
            int offset = 0;
            // Each city takes 27 bytes plus 2 for each officer, wandering general and reserve
            // general. A city with 3 officers and 1 wanderer uses 35 bytes.
            for(; b < 37; b++)
            {
                City c = Resources.cities[b];
                offset += loadCity(c, tmpCode, offset);
                short k = 0;
                for(; k < c.garrisonCount; k++)
                {
                    c.officers[k] = readCardRef(tmpCode, offset);
                    offset += 2;
                }

                // The wandering and reserve arrays are replaced only when their count is positive;
                // a zero count keeps whatever array was there.
                if(c.wanderingCount > 0)
                    c.wandering = new General[c.wanderingCount];
                k = 0;
                while(k < c.wanderingCount) 
                {
                    c.wandering[k] = readCardRef(tmpCode, offset);
                    k++;
                    offset += 2;
                }
                if(c.reserveCount > 0)
                    c.reserve = new General[c.reserveCount];
                k = 0;
                while(k < c.reserveCount) 
                {
                    c.reserve[k] = readCardRef(tmpCode, offset);
                    k++;
                    offset += 2;
                }
            }

            tmpCode = rs.getRecord(4);
            short k = 1;
            offset = 0;
            // Reads generals 1..228 at 11 bytes each, 2508 bytes in total.
            while(k < 229) 
            {
                offset = loadCard(tmpCode, offset, k);
                k++;
            }
            tmpCode = rs.getRecord(5);
            offset = 0;
            b = 1;
            while(b <= 7) 
            {
                Army p = Resources.armies[b];
                loadPlayer(p, tmpCode, offset);
                offset += 2;
                for(short j = 1; j < 37; j++)
                    if(Resources.cities[j].ownerId == p.leaderId)
                    {
                        p.cities[p.cityCount] = Resources.cities[j];
                        p.cityCount++;
                    }

                // An army with no cities gets armyId 0, which runTurns skips.
                if(p.cityCount == 0)
                    p.armyId = 0;
                else
                    p.armyId = b;
                b++;
            }
            // Alliances are one count byte, then two bytes each (army id, turns left).
            Alliance.count = tmpCode[offset++];
            for(byte c = 0; c < Alliance.count; c++)
            {
                Resources.alliances[c] = new Alliance();
                Resources.alliances[c].armyId = tmpCode[offset++];
                Resources.alliances[c].turnsLeft = tmpCode[offset++];
            }

            // After the alliances come music, sound, speed and day phase, one byte each.
            if(tmpCode[offset++] == 1)
                Resources.options.musicOn = true;
            else
                Resources.options.musicOn = false;
            if(tmpCode[offset++] == 1)
                Resources.options.soundOn = true;
            else
                Resources.options.soundOn = false;
            Resources.options.speed = tmpCode[offset++];
            Resources.dayPhase = tmpCode[offset];
        }
        catch(Exception e) { }
        finally
        {
            try
            {
                rs.closeRecordStore();
            }
            catch(Exception e) { }
        }
    }

    public final synchronized void run()
    {
        // If abortRequested is set before the thread starts, the game resumes from the saved
        // record.
        if(!abortRequested)
            startNewGame();
        else
            resumeGame();
        do
        {
            // An abort reloads the record and re-enters gameLoop with abortRequested still set, so
            // runTurns resumes the local turn. A win, loss or year-end exit breaks out of this
            // loop.
            gameLoop();
            if(abortRequested)
                loadGame();
            else
                break;
        } while(true);
        // A quit skips the end screen; otherwise the end screen appears after two seconds.
        if(quitRequested)
            return;
        try
        {
            sleep(2000L);
        }
        catch(Exception e) { }
        showEndScreen();
    }
}
