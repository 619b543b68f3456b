package unnamed;

import sango.Sango;

/**
 * 主游戏 - the player's turn on the strategic map and the screens it opens.
 */
public final class MainGame {
    public Army playerTroop;
    public Army defeatedArmy;
    public byte defeatState;

    public final void init(Sango sango, Army army, GameLoop loop) {
    }

    public final void init(Sango sango, GameLoop loop) {
    }

    public final void restoreState(Army army, byte a, byte b) {
    }

    public final void beginTurn() {
    }

    public final void endTurn() {
    }

    public final void updateView() {
    }

    /**
     * After a siege or an AI win: a fallen ruler's army gets a successor, an army without a city is out.
     */
    public final void afterSiege(Army fallen) {
    }

    public final void returnToMap() {
    }

    public final void handleCommand(int code) {
    }

    public final void onResultClosed() {
    }

    public final void onTradeDone(int code) {
    }

    public final void onTransferDone(int code) {
    }

    public final void navigate(short amount, int code) {
    }

    public final void show(int code) {
    }

    public final void selectTroop(Army army, int code) {
    }
}
