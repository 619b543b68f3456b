package unnamed;

/**
 * 电脑势力的回合.
 */
public final class DefaultTurnController implements TurnController {
    public GameLoop loop;
    public MainGame game;

    public DefaultTurnController(GameLoop loop, MainGame game) {
        this.loop = loop;
        this.game = game;
    }

    public final void playTurn(Army army) {
    }
}
