/*
 * Plays one looping MIDI track at a time. play closes any current player first. It then returns
 * quietly if music is off, the resource is missing, or the player cannot be created, so at most
 * one Player is held. mode holds the track that playMode replays, and init resets it to menuTrack.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 音乐 - the one sound player; silent when there is no sound file.
 * Tracks /music0.mid .. /music4.mid: 0 menu, 1 map, 2 siege, 3 field battle, 4 duel.
 */
public final class SoundPlayer {
    public int mode;
    public int menuTrack;
    private Player player;

    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The music of the current mode (the siege map sets mode 2).
     */
    public final void playMode() {
        play(mode);
    }

    /**
     * Field battle music (end of the BattleCanvas ctor).
     */
    public final void playBattle() {
        play(3);
    }

    /**
     * Duel music (end of the BattleCanvas3 ctor).
     */
    public final void playDuel() {
        play(4);
    }

    /**
     * Stops what plays and loops the track, if music is on and the track exists.
     */
    public final void play(int track) {
        // The close comes before the musicOn check, so calling play after music is switched off
        // still stops the sound.
        if (player != null) {
            player.close();
            player = null;
        }
        if (!Resources.options.musicOn) {
            return;
        }
        InputStream in = SoundPlayer.class.getResourceAsStream("/music" + track + ".mid");
        if (in == null) {
            return;
        }
        try {
            player = Manager.createPlayer(in, "audio/midi");
            // A loop count of -1 repeats the track until the player is closed.
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            // A failure leaves no player recorded, so the next play has nothing to close.
            player = null;
        }
    }

    public final void init() {
        mode = menuTrack;
    }
}
