/*
 * Holds up to ten candidate bytes, their count and the chosen action.
 */
package unnamed;

/**
 * AI unit plan: action 0 none, 1 move, 2 tactic, 3 retreat.
 */
public final class Plan {
    public byte candidates[] = new byte[10];
    public byte candidateCount;
    public byte action;
}
