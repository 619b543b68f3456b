/*
 * Adds attack checks to CombatRoller. Two wrappers call its casualty and recruit rolls with 0 as
 * the third argument, and canAttack needs at least 100 troops plus a positive strength margin.
 */
package unnamed;

public final class RouteEvaluator extends CombatRoller {
    public final int rollDefaultCasualties(General first, General second) {
        return rollCasualties(first, second, 0);
    }

    public final boolean tryDefaultRecruit(General first, General second) {
        return tryRecruit(first, second, 0);
    }

    /**
     * Positive when the attacker's troops, force and command outweigh the defender's.
     */
    public final int compareStrength(General attacker, General defender) {
        // Example: 500 * (80 + 70) - 400 * (60 + 50) = 31000, and dividing by 100 gives 310. A
        // difference smaller than 100 either way truncates to 0 and fails canAttack.
        return (attacker.troops * (attacker.attack + attacker.command) - defender.troops * (defender.attack + defender.command)) / 100;
    }

    public final boolean canAttack(General attacker, General defender) {
        return attacker.troops >= 100 && compareStrength(attacker, defender) > 0;
    }
}
