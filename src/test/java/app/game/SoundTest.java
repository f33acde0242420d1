package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/** What the sound device is asked to play, under the music and sound settings. */
public class SoundTest {

    /** The clips playing now, by frame count. */
    private static String playing(int[] ids) throws Exception {
        StringBuffer frames = new StringBuffer("[");
        for (int i = 0; i < ids.length; ++i) {
            frames.append(i > 0 ? ", " : "").append(AudioSystem.getAudioInputStream(
                SoundTest.class.getResourceAsStream("/sound_" + ids[i] + ".wav")).getFrameLength());
        }
        return frames.append(']').toString();
    }

    @Test
    public void soundFollowsTheSettings() throws Exception {
        Speaker.on = true;
        Phone.start();
        SoundManager sound = Phone.midlet.soundManager;
        SaveData save = Phone.midlet.saveData;
        int[] none = {};
        // The JAD turns both on: the title music plays.
        sound.play(0, true);
        assertEquals(playing(new int[] {0}), Speaker.playing.toString());
        assertTrue(sound.getVolume() != 0);
        // Music off stops it and starts none, jingles included.
        sound.toggleSound(false);
        assertFalse(save.isMusic());
        assertEquals(0, sound.getVolume());
        assertEquals(playing(none), Speaker.playing.toString());
        sound.play(0, true);
        sound.requestTrack(1, false);
        assertEquals(playing(none), Speaker.playing.toString());
        // Effects still play; sound off stops them and starts none.
        sound.play(5, false);
        assertEquals(playing(new int[] {5}), Speaker.playing.toString());
        sound.toggleSound(true);
        assertFalse(save.isSound());
        assertEquals(playing(none), Speaker.playing.toString());
        sound.play(6, false);
        assertEquals(playing(none), Speaker.playing.toString());
        // Both on again; sound off leaves the music.
        sound.toggleSound(false);
        sound.toggleSound(true);
        assertTrue(save.isMusic() && save.isSound());
        sound.play(0, true);
        sound.toggleSound(true);
        assertEquals(playing(new int[] {0}), Speaker.playing.toString());
        sound.toggleSound(true);
        // A cleared level's jingle: effects held back until music is enabled again.
        sound.setEffectsEnabled(false);
        sound.requestTrack(2, false);
        sound.play(7, false);
        assertEquals(playing(new int[] {2}), Speaker.playing.toString());
        sound.setEffectsEnabled(true);
        sound.play(7, false);
        assertEquals(playing(new int[] {7}), Speaker.playing.toString());
    }
}
