package unnamed;

/**
 * 登场武将 - generalId joins the city of general cityId in year.
 */
public final class ScheduledEvent {
    public short year;
    public short generalId;
    public short cityId;
}
