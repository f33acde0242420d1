package app.game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the sounds /sound_id.wav on MMAPI, one at a time as most handsets can: a new sound
 * replaces the one playing. Ids 0 to 3 are music (the title loop and the jingles) and follow the
 * music setting; 5 to 8 are effects and follow the sound setting.
 */
public final class SoundManager {

    private static final int FIRST_EFFECT = 5;

    private GameMidlet midlet;
    private Player player;
    private int playingId = -1;
    private boolean playingLoop;
    /**
     * Cleared before the cleared and game-over jingles so that effects do not cut them, and set
     * again at each level start.
     */
    private boolean effectsEnabled = true;

    public SoundManager(GameMidlet midlet) {
        this.midlet = midlet;
    }

    public final synchronized void play(int id, boolean loop) {
        SaveData settings = this.midlet.saveData;
        if (id < FIRST_EFFECT ? !settings.isMusic() : (!settings.isSound() || !this.effectsEnabled)) {
            return;
        }
        // The title music carries on into the menu rather than starting over.
        if (loop && this.playingLoop && id == this.playingId) {
            return;
        }
        this.stop();
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer().append("/sound_").append(id).append(".wav").toString()), "audio/x-wav");
            this.playingId = id;
            this.playingLoop = loop;
            // A player plays once unless told otherwise.
            if (loop) {
                this.player.setLoopCount(-1);
            }
            this.player.start();
        } catch (Exception exception) {
            // A device that cannot play skips the sound, and the game goes on.
        }
    }

    public final void requestTrack(int id, boolean loop) {
        this.play(id, loop);
    }

    /** Stops the sound playing if it is of the kind asked for: effects when true, music when false. */
    public final synchronized void stopTrack(boolean effects) {
        if ((this.playingId >= FIRST_EFFECT) == effects) {
            this.stop();
        }
    }

    private void stop() {
        if (this.player != null) {
            try {
                this.player.close();
            } catch (Exception exception) {
            }
        }
        this.player = null;
        this.playingId = -1;
        this.playingLoop = false;
    }

    public final void setEffectsEnabled(boolean enabled) {
        this.effectsEnabled = enabled;
    }

    /** Flips the music (false) or the sound effects (true) in SaveData, and stops what is now off. */
    public final void toggleSound(boolean effects) {
        SaveData settings = this.midlet.saveData;
        if (effects) {
            settings.setSound(!settings.isSound());
        } else {
            settings.setMusic(!settings.isMusic());
        }
        // Nothing of a kind that was off can be playing, so only a kind turned off stops here.
        this.stopTrack(effects);
    }

    /** The music's level: 0 while music is off. */
    public final int getVolume() {
        return this.midlet.saveData.isMusic() ? 100 : 0;
    }

    /** Effects play once, apart from the music, so the pause menu offers a row for each. */
    public final boolean getHasNonLoopTracks() {
        return true;
    }
}
