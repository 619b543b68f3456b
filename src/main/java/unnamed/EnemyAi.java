package unnamed;

/**
 * 敌军 AI - plays the enemy side of a siege.
 */
public final class EnemyAi extends BattleAi {

    public EnemyAi(GameState battle, BattleCanvas2 ui) {
        super(battle, ui);
    }

    public final byte nextActor() {
        return -1;
    }

    public final void act(GameState state, BattleCanvas2 canvas) {
    }

    public final void initState(GameState state, BattleCanvas2 canvas) {
    }

    public final void attachState(GameState state, BattleCanvas2 canvas) {
    }

    public final int scoreAttack(int unitIdx, int targetIdx) {
        return -1;
    }

    public final void planMove(byte unitIdx, byte mode, Plan plan) {
    }

    public final void planAction(int unitIdx, Plan plan) {
    }
}
