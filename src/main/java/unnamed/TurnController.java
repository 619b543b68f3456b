/*
 * Plays one side's turn for the given army.
 */
package unnamed;

public interface TurnController {
    public void playTurn(Army army);
}
