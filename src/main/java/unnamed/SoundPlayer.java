package unnamed;

/**
 * 音乐 - the one sound player; silent when there is no sound file.
 */
public final class SoundPlayer {
    public int mode;
    public int menuTrack;

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void show() {
    }

    public final void finish() {
    }

    public final void reset() {
    }

    public final void play(int track) {
    }

    public final void init() {
    }
}
