/*
 * Computes battle damage and random checks for a duel between Unit.attacker and Unit.defender.
 * initStats copies the two generals into static fields and derives weapon- and armour-boosted
 * powers from them. The instance methods turn an attacker's attack and a pair of such powers into
 * damage amounts or yes/no rolls, each drawing on Resources.roller.random.
 */
package unnamed;

public final class BattleFormulas {

    public static General leftUnit;
    public static General rightUnit;
    public static short leftHpI;
    public static short leftHpJ;
    public static short rightHpI;
    public static short rightHpJ;

    public static final void initStats()
    {
        leftUnit = Unit.attacker;
        rightUnit = Unit.defender;
        // Each power is attack raised by the equipment's bonus percent; attack 60 with bonus 20
        // gives 60 + 1200/100 = 72. These fields must be set before any power is read.
        leftHpI = (short)(leftUnit.attack + (leftUnit.attack * Resources.getEquipment(leftUnit.weaponId).bonus) / 100);
        leftHpJ = (short)(leftUnit.attack + (leftUnit.attack * Resources.getEquipment(leftUnit.armorId).bonus) / 100);
        rightHpI = (short)(rightUnit.attack + (rightUnit.attack * Resources.getEquipment(rightUnit.weaponId).bonus) / 100);
        rightHpJ = (short)(rightUnit.attack + (rightUnit.attack * Resources.getEquipment(rightUnit.armorId).bonus) / 100);
    }

    public final int calcDamage(General p, short hp, short hpr)
    {
        // Scales attack by hp/hpr, clamps the result to attack/3..2*attack, then adds a tenth.
        // Example: attack 60, hp 72 and hpr 90 give 48, which lies within 20..120, and adding 4
        // makes 52. An hpr of zero throws.
        byte attack = p.attack;
        int prime = attack * hp;
        int damage = prime / hpr;
        if(damage > 2 * p.attack)
            damage = 2 * p.attack;
        if(damage < p.attack / 3)
            damage = p.attack / 3;
        damage += damage / 10;
        return damage;
    }

    public final byte calcChipDamage(General p, short hp, short hpr)
    {
        // A twentieth of calcDamage, floored at 1, so 52 gives 2.
        byte chip = (byte)(calcDamage(p, hp, hpr) / 20);
        return chip <= 0 ? (byte)1 : chip;
    }

    public final byte calcRandomDamage(General p, short hp, short hpr)
    {
        if(Math.abs(Resources.roller.random.nextInt()) % 10 < 7) {
            return (byte)(calcDamage(p, hp, hpr) / 5);
        } else {
            return 0;
        }
    }

    public final byte calcCriticalDamage(General p, short hp, short hpr)
    {
        if(Math.abs(Resources.roller.random.nextInt()) % 10 < 2) {
            return (byte)(calcDamage(p, hp, hpr) / 2);
        } else {
            // A non-critical roll returns a negative value in -22..-14, since nextInt() % 5 lies
            // in -4..4.
            return (byte)(Resources.roller.random.nextInt() % 5 - 18);
        }
    }

    public final boolean rollHit(General p, General p1)
    {
        if(p1.loyalty > 99)
            return false;
        // Example: intelligence 90 and command 80 give 8700/99 = 87, so the bracket is (87-70)/5 =
        // 3. Brackets 4 and 5 are raised to 6 and 8.
        int reflexScore = (p.intelligence * 7 + p.command * 3) * 10 / 99;
        int reflexBracket = reflexScore - 70;
        reflexBracket /= 5;
        if(reflexBracket == 4)
            reflexBracket = 6;
        else
        if(reflexBracket == 5)
            reflexBracket = 8;
        // A hit needs hp plus loyalty, less the bracket, plus a jitter of -3..3, to stay under
        // 100. A loyalty above 99 never gets hit.
        int defenseScore = p1.hp + p1.loyalty - reflexBracket + Resources.roller.random.nextInt() % 4;
        if(defenseScore < 100)
            return true;
        else
            return false;
    }

    public final boolean rollAdvantage(General p, General p1)
    {
        byte att = p.attack;
        byte att1 = p1.attack;
        // Every 20 points of attack lead shifts the threshold by one. Attack 100 against 50 gives
        // diff 2, so the test is nextInt() % 10 < 7.
        int diff = (att - att1) / 20;
        if(Resources.roller.random.nextInt() % 10 < 5 + diff)
            return true;
        else
            return false;
    }

    /**
     * Returns 3 only under 20 hp, 2 when far behind on hp, otherwise 0 or 1 weighted by
     * who has more hp. The order of checks sets the priority.
     */
    public final byte chooseStance(General att, General def)
    {
        if(att.hp < 20 && Resources.roller.random.nextInt() % 2 == 0) {
            return 3;
        }
        if(att.hp < att.maxHp / 2 && def.hp - att.hp > 10 && Math.abs(Resources.roller.random.nextInt() % 10) < 3) {
            return 2;
        } else if(att.hp < def.hp) {
            if(Math.abs(Resources.roller.random.nextInt() % 10) < 6)
                return 1;
            return 0;
        } else if(Math.abs(Resources.roller.random.nextInt() % 10) < 6) {
            return 0;
        }
        return 1;
    }
}
