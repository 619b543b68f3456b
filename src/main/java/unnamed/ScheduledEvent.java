/*
 * Records one scheduled arrival of a general: year, general id, host id.
 */
package unnamed;

/**
 * 登场武将 - generalId joins the city of general hostId in year.
 */
public final class ScheduledEvent {
    public short year;
    public short generalId;
    public short hostId;
}
