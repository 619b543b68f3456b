package unnamed;

import java.util.Random;

/**
 * Random rolls and stat helpers shared across the game.
 */
public abstract class CombatRoller
{

    /**
     * Stays null until initRandom runs, and every roll method below reads it.
     */
    public Random random;

    // construct the generator on demand
    public final void initRandom()
    {
        // Each call replaces the generator, so earlier sequences are not continued.
        random = new Random();
    }

    // basic positive random value
    public final int nextNonNegative()
    {
        // abs leaves the minimum int negative; the mask makes it 0.
        return Math.abs(random.nextInt()) & 0x7fffffff;
    }

    // skill level boosted by command
    public final int rollAbility(General officer)
    {
        int ability = 10;
        if (officer.command > 70)
        {
            ability += 8;
        }
        else if (officer.command > 50)
        {
            ability += 4;
        }
        // Command 80 gives 18 plus an even step of 0 to 8, so the result is 18 to 26.
        return ability + 2 * (nextNonNegative() % 5);
    }

    // ranged value scaled by command
    public final int rollRange(General officer, int scale)
    {
        if (officer.command < 12)
        {
            return 1;
        }
        // Command 80 and scale 50 give top 40 and low 28, so the result is 28 to 40. Command below
        // 12 always yields 1.
        int top = officer.command * scale / 100;
        int low = top * 7 / 10;
        return low + nextNonNegative() % (top - low + 1);
    }

    // modest bonus scaled by command
    public final int rollBonus(General officer)
    {
        int bonus = 10;
        if (officer.command > 70)
        {
            bonus += 6;
        }
        else if (officer.command > 50)
        {
            bonus += 3;
        }
        // Command 60 gives 13 plus 0 to 3, so the result is 13 to 16.
        return bonus + nextNonNegative() % 4;
    }

    // like rollRange, but starting from half the top value
    public final int rollHalfRange(General officer, int scale)
    {
        if (officer.command < 12)
        {
            return 1;
        }
        int top = officer.command * scale / 100;
        int low = top / 2;
        // Command 60 and scale 100 give top 60 and low 30, so the result is 30 to 60.
        return low + nextNonNegative() % (top - low + 1);
    }

    // count derived from a total, one per eight with a random remainder
    public final int rollCount(int total)
    {
        // A total of exactly 200 skips the per-eight rule and yields 11 to 18.
        if (total == 200)
        {
            return 11 + nextNonNegative() % 8;
        }
        int count = total / 8;
        // The remainder sets the odds: total 70 gives 8, plus one in 6 of 8 rolls.
        if (nextNonNegative() % 8 < total % 8)
        {
            count++;
        }
        if (count > 7)
        {
            // Counts above 7 drop by one half the time and otherwise stay.
            count += nextNonNegative() % 2 - 1;
        }
        return count;
    }

    // add people to the city and take one soldier per five of them, rounded up
    public final void adjustStats(short unit, City holder)
    {
        holder.population += unit;
        // Rounds up, so unit 7 takes 2 soldiers and unit 0 takes none.
        holder.soldiers -= (unit + 4) / 5;
    }

    // gold cost grows with command, then scaled
    public final int rollScaledCost(General officer, int scale)
    {
        if (officer.command < 17)
        {
            return 1000;
        }
        int high = officer.command * scale / 100;
        int cut = high / 2;
        // Command 80 and scale 100 give high 80 and cut 40, so the cost is 4000 to 7900 in steps
        // of 100. Command below 17 costs a flat 1000.
        return (cut + nextNonNegative() % (high - 1 - cut + 1)) * 100;
    }

    // returns packed type and size value
    public final int rollDamageType(General attacker, byte intel)
    {
        // The roll is 0 to 119. Any roll above command returns 0, so only command 119 or more
        // never fails here.
        int result = nextNonNegative() % 120;
        if (result > attacker.command)
        {
            return 0;
        }
        int total;
        int category;
        if (result > 79)
        {
            category = 4;
            if ((result = nextNonNegative() % 100) < 5)
            {
                total = 4;
            }
            else if (result < 15)
            {
                total = 3;
            }
            else if (result < 40)
            {
                total = 2;
            }
            else
            {
                total = 1;
            }
        }
        else if (result > 59 && intel != 0)
        {
            total = nextNonNegative() % intel;
            category = 3;
        }
        else
        {
            int low;
            total = (low = attacker.intelligence * 12 / 10)
                  + nextNonNegative() % (attacker.intelligence * 17 / 10 - low);
            category = result % 2 == 1 ? 2 : 1;
        }
        // Category sits in the low byte and total above it. Category 4 with total 2 packs to 516.
        return category + (total << 8);
    }

    // true when the defender's best stat is not far above the attacker's intelligence
    public final boolean rollFlee(General attacker, General defender)
    {
        int best;
        best = defender.command > defender.attack ? defender.command : defender.attack;
        best = best > defender.intelligence ? best : defender.intelligence;
        // Best 80 against intelligence 60 gives gap 20, which is true for rolls 21 to 39. A gap of
        // zero or less is always true.
        return best - attacker.intelligence < nextNonNegative() % 40;
    }

    // six and more, with a wider range for middling command
    public final int rollRoundCount(General officer)
    {
        // The result is 6 to 10 at the extremes and 6 to 12 for command 30 to 70.
        return officer.command < 30 || officer.command > 70
              ? nextNonNegative() % 5 + 6
              : nextNonNegative() % 7 + 6;
    }

    // random turn budget
    public final int rollTurns()
    {
        // The result is 35 to 51.
        return 35 + nextNonNegative() % 17;
    }

    // income from people and base value, with a bonus by tax tier
    public final int calcIncome(int baseIncome, int tax, int people)
    {
        int unit = 125 * people / 20000;
        // Multiplies before dividing to keep precision. People 40000 and base 100 give unit 250
        // and income 330. Tax 95 then adds 264, for 594.
        int income = unit + unit * baseIncome * 2 / 5 / 125;
        int result = income;
        if (tax > 90)
        {
            result += income * 4 / 5;
        }
        else if (tax > 80)
        {
            result += income * 3 / 5;
        }
        else if (tax > 70)
        {
            result += income * 2 / 5;
        }
        else if (tax > 50)
        {
            result += income * 1 / 5;
        }
        return result;
    }

    // -1 unless the attacker's squared intelligence beats the defender's command by a roll
    public final int rollDisadvantage(General attacker, General defender)
    {
        // Intelligence 80 gives 64. The result stays -1 unless 64 minus the defender's command
        // beats a roll of 0 to 99.
        return attacker.intelligence * attacker.intelligence / 100 - defender.command <= nextNonNegative() % 100
              ? -1
              : 0;
    }

    public abstract int compareStrength(General attacker, General defender);

    public abstract boolean canAttack(General attacker, General defender);

    // casualty stage used for result calculations
    public final int rollCasualties(General attacker, General defender, int offset)
    {
        int hp = attacker.command;
        int def = defender.command;
        if (defender.loyalty + offset > 96)
        {
            def += 50;
        }
        else if (defender.loyalty + offset > 89)
        {
            def += 20;
        }
        // Loyalty plus offset above 96 adds 50 to the defense, and above 89 adds 20. A gap of 30 or
        // less always yields 0.
        if (hp - def <= nextNonNegative() % 30)
        {
            return 0;
        }
        int roll = nextNonNegative() % (hp - def);
        // Attacker 90 against defense 30 gives a stage of 1 to 6.
        return roll / 10 * 1 + 1;
    }

    // chance to keep an officer after capture
    public final boolean tryRecruit(General captor, General defender, int scale)
    {
        if (defender.loyalty > 35)
        {
            return false;
        }
        // The roll is 0 to 19, so command 19 or more always recruits once loyalty is 35 or lower.
        if (captor.command >= nextNonNegative() % 20)
        {
            resetLoyalty(defender);
            return true;
        }
        return false;
    }

    // refresh loyalty after a successful recruitment
    public final void resetLoyalty(General officer)
    {
        int gap = 100 - officer.loyalty;
        int mid = (gap + 50) / 2;
        if (officer.loyalty > 50)
        {
            // Loyalty 60 gives gap 40 and mid 45, so the new loyalty is 40 to 44. Loyalty 51 gives
            // gap and mid 49, an empty range, so 49.
            mid = Resources.roller.nextNonNegative() % Math.max(1, mid - gap);
        }
        else
        {
            // Loyalty 30 gives gap 70 and mid 60, so the new loyalty is 60 to 69. Loyalty 50 gives
            // gap and mid 50, an empty range, so 50.
            gap = Resources.roller.nextNonNegative() % Math.max(1, gap - mid);
        }
        officer.loyalty = (byte) (gap + mid);
    }

    // put a new leader forward in the roster
    public final void replaceLeader(Army fleet, City target, General leader)
    {
        General previous = target.officers[0];
        int index = 0;
        while (index < fleet.cityCount)
        {
            fleet.cities[index].ownerId = leader.id;
            fleet.cities[index].rulerName = leader.name;
            index++;
        }
        // Moves every entry ahead of the leader down one slot, keeping their order, until the
        // leader has been lifted out. The leader is expected to be listed in target.
        for (index = 0; index < target.garrisonCount && previous.id != leader.id; index++)
        {
            General swap = target.officers[index + 1];
            target.officers[index + 1] = previous;
            previous = swap;
        }
        target.officers[0] = leader;
        target.governorId = leader.id;
        target.governorName = leader.name;
        leader.loyalty = 100;
        fleet.leaderId = leader.id;
        fleet.name = leader.name;
    }

    // make the first listed officer found in the faction its leader
    public final void assignGroup(byte partyIndex)
    {
        Army fleet = Resources.armies[partyIndex];
        Holder party = Resources.holderOf(partyIndex);
        // The order of party.values sets priority. The first listed id found in any city wins, and
        // if none is found nothing changes.
        for (int call = 0; call < party.count; call++)
        {
            for (int fleetPos = 0; fleetPos < fleet.cityCount; fleetPos++)
            {
                City target = fleet.cities[fleetPos];
                for (int slot = 0; slot < target.garrisonCount; slot++)
                {
                    General commander = target.officers[slot];
                    if (commander.id == party.values[call])
                    {
                        replaceLeader(fleet, target, commander);
                        return;
                    }
                }
            }
        }
    }

    // largest integer up to 15 with square not above input
    public final byte levelFromSquare(short squareValue)
    {
        // 50 gives 7. Inputs of 225 or more give 15, and negative inputs give 0.
        byte level = 15;
        while (level > 0)
        {
            if (level * level <= squareValue)
            {
                return level;
            }
            level--;
        }
        return 0;
    }

    // negotiation success by command gap
    public final boolean persuade(General delegate, General recipient)
    {
        int gap = delegate.command + 20 - recipient.command;
        if (gap < 0)
        {
            return false;
        }
        // Gap 40 gives level 6 and threshold 60, which succeeds on 61 of 100 rolls. Gap 0 still
        // succeeds on a roll of 0.
        int threshold = levelFromSquare((short) (byte) gap) * 10;
        if (nextNonNegative() % 100 <= threshold)
        {
            return true;
        }
        return false;
    }

    // rotate leadership forward in city table
    public final void promoteLeader(City city)
    {
        byte focusSlot = 0;
        // If no officer matches leaderId, focusSlot stays 0 and the table is unchanged.
        for (byte idx = 0; idx < city.garrisonCount; idx++)
        {
            if (city.officers[idx].id == city.governorId)
            {
                focusSlot = idx;
                break;
            }
        }
        General temp = city.officers[focusSlot];
        for (byte idx = focusSlot; idx > 0; idx--)
        {
            city.officers[idx] = city.officers[idx - 1];
        }
        city.officers[0] = temp;
    }

    // advance value in packed state, caps at 3
    public final byte incrementLevel(byte level)
    {
        // The range 0 to 3 matches the four digit slots.
        if (level < 3)
        {
            level++;
        }
        return level;
    }

    // reduce packed state, caps at 0
    public final byte decrementLevel(byte level)
    {
        if (level > 0)
        {
            level--;
        }
        return level;
    }

    // raise one decimal slot in packed value, wrapping 9 to 0
    public final void incrementCounter(byte[] digits, byte slot)
    {
        // Wraps without carrying into the next slot.
        if (digits[slot] < 9)
        {
            digits[slot]++;
            return;
        }
        digits[slot] = 0;
    }

    // decrease one decimal slot in packed value
    public final void decrementCounter(byte[] digits, byte slot)
    {
        // Stops at 0 without borrowing.
        if (digits[slot] > 0)
        {
            digits[slot]--;
        }
    }

    // compare decoded number with target limit
    public final boolean exceedsSum(int limit, byte[] value)
    {
        if (decodeValue(value) > limit)
        {
            return true;
        }
        return false;
    }

    // combine four-digit bytes into packed number
    public final short decodeValue(byte[] value)
    {
        // Slot 0 holds ones and slot 3 thousands, so {5,2,0,1} decodes to 1025.
        return (short) (value[3] * 1000 + value[2] * 100 + value[1] * 10 + value[0]);
    }

    // expand packed number into four-digit digits
    public final byte[] encodeValue(short raw)
    {
        byte[] digits = new byte[] { 0, 0, 0, 0 };
        digits[3] = (byte) (raw / 1000);
        // Only values below 1000 fill the lower slots, so 345 becomes {5,4,3,0}. At 1000 or more
        // only the thousands slot is set.
        if (digits[3] == 0)
        {
            digits[2] = (byte) (raw / 100);
            digits[1] = (byte) (raw / 10 % 10);
            digits[0] = (byte) (raw % 10);
        }
        return digits;
    }

    // load the siege map of the given city
    public final void loadSiegeMap(byte cityId)
    {
        // 0 to 10 use A, 11 to 20 B, 21 to 28 C, and the rest D.
        if (cityId < 11)
        {
            Terrain.cells = SiegeMapA.load(cityId);
        }
        else if (cityId < 21)
        {
            Terrain.cells = SiegeMapB.load(cityId);
        }
        else if (cityId < 29)
        {
            Terrain.cells = SiegeMapC.load(cityId);
        }
        else
        {
            Terrain.cells = SiegeMapD.load(cityId);
        }
    }

    // resolve faction by lead officer id
    public final byte findGroupIndex(final short leaderId)
    {
        // Slot 0 is never checked, so a return of 0 also means no match.
        for (byte i = 1; i < 8; i++)
        {
            if (Resources.armies[i].leaderId == leaderId)
            {
                return i;
            }
        }
        return 0;
    }

    // boost attack by tiered step table
    public final void raiseAttack(General officer)
    {
        // Smaller steps at higher attack: 85 becomes 87 and 45 becomes 51. Attack 90 to 100 is
        // unchanged.
        switch (officer.attack / 10)
        {
            case 10 :
            case 9 :
                break;
            case 8 :
                officer.attack += 2;
                break;
            case 7 :
                officer.attack += 3;
                break;
            case 6 :
                officer.attack += 4;
                break;
            case 5 :
                officer.attack += 5;
                break;
            default :
                officer.attack += 6;
                break;
        }
    }

    // update officer rank from accumulated experience
    public final void updateRank(General officer)
    {
        byte newRank;
        if (officer.experience < 2000)
        {
            newRank = 1;
        }
        else if (officer.experience < 4000)
        {
            newRank = 2;
        }
        else if (officer.experience < 7000)
        {
            newRank = 3;
        }
        else if (officer.experience < 10000)
        {
            newRank = 4;
        }
        else if (officer.experience < 15000)
        {
            newRank = 5;
        }
        else if (officer.experience < 20000)
        {
            newRank = 6;
        }
        else if (officer.experience < 30000)
        {
            newRank = 7;
        }
        else
        {
            // Experience is clamped at 30000.
            officer.experience = 30000;
            newRank = 8;
        }
        // Rank only rises. Attack is raised once even when several ranks are gained.
        if (officer.rank < newRank)
        {
            officer.rank = newRank;
            raiseAttack(officer);
        }
    }

    // small chance, only in stages 3 to 10
    public final boolean rollEvent()
    {
        if (Resources.turn >= 11 || Resources.turn <= 2)
        {
            return false;
        }
        int roll;
        // 4 in 5000 within the allowed stages.
        if ((roll = nextNonNegative() % 5000) >= 4)
        {
            return false;
        }
        return true;
    }

    // one in 8000 chance
    public final boolean rollRareDrop()
    {
        if ((nextNonNegative() % 8000) > 0)
        {
            return false;
        }
        return true;
    }

    // share of half the total, scaled by stability over cap
    public final int scaleValue(int total, byte stability, int cap)
    {
        // Total 1000, stability 45 and cap 90 give 250. Stability 90 with cap 90 removes half.
        return stability * (total / 2) / cap;
    }

    // shrink city stocks by stability, then lower stability
    public final void decayTroop(City city)
    {
        if (city.stability < 90)
        {
            city.soldiers -= scaleValue(city.soldiers, city.stability, 90);
            city.food -= scaleValue(city.food, city.stability, 90);
            city.horses -= scaleValue(city.horses, city.stability, 90);
        }
        if (city.stability < 99)
        {
            city.wood -= scaleValue(city.wood, city.stability, 99);
            city.iron -= scaleValue(city.iron, city.stability, 99);
        }
        if (city.stability > 0)
        {
            // 45 drops to 40 and 5 to 4. A non-negative stability never goes below 0.
            city.stability -= (city.stability / 10 + 1);
        }
    }

    // apply stability-based adjustment across full garrison
    public final void decayTroopFull(City city)
    {
        if (city.stability < 90)
        {
            // The total is rebuilt from the reduced troops, and the population cut below uses that
            // new total.
            city.troopTotal = 0;
            for (byte idx = 0; idx < city.garrisonCount; idx++)
            {
                city.officers[idx].troops -= scaleValue(city.officers[idx].troops, city.stability, 90);
                city.troopTotal += city.officers[idx].troops;
            }
            city.population -= scaleValue(city.troopTotal, city.stability, 90);
            city.horses -= scaleValue(city.horses, city.stability, 90);
        }
        if (city.stability < 99)
        {
            city.walls -= scaleValue(city.walls, city.stability, 99);
        }
        if (city.stability > 0)
        {
            city.stability -= (city.stability / 10 + 1);
        }
    }
}
