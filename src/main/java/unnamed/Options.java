/*
 * Player settings: music and sound toggles, both on by default, plus a speed value.
 */
package unnamed;

public final class Options {
    public boolean musicOn = true;
    public boolean soundOn = true;
    public byte speed;
}
