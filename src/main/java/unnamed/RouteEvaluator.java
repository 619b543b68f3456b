package unnamed;

public final class RouteEvaluator extends CombatRoller {
    /**
     * Passes a fixed 0 as the third CombatRoller argument.
     */
    public final int rollDefaultCasualties(General first, General second) {
        return rollCasualties(first, second, 0);
    }

    public final boolean tryDefaultRecruit(General first, General second) {
        return tryRecruit(first, second, 0);
    }
}
