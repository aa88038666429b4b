/*
 * Exercises meSound through MeAndroidPlayerActivity's static sound calls, and reads its private
 * SoundPool, MediaPlayer and name cache by reflection to check which route each asset took.
 * addSound returns 99999 for assets played by the MediaPlayer, -1 for missing ones, and otherwise
 * the pool's sound id.
 */
package com.selvetra.meAndroidPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Assets up to 100 KB play through SoundPool, larger ones through the one MediaPlayer. */
public class SoundTest extends PlayerTestBase {

    @Test
    public void smallSoundPlaysThroughSoundPool() {
        meSound sound = MeAndroidPlayerActivity._sound;
        int soundId = sound.addSound("small.wav");
        // A value that is neither -1 (missing) nor 99999 (music) shows that the asset went into
        // the pool.
        assertTrue(soundId != -1 && soundId != 99999);

        MeAndroidPlayerActivity.playSound("small.wav", 0.5f, 2);
        sound.pauseAllSound(); // no music is loaded
        MeAndroidPlayerActivity.pauseSound("small.wav");
        MeAndroidPlayerActivity.resumeSound("small.wav");
        MeAndroidPlayerActivity.stopSound("small.wav");
        MeAndroidPlayerActivity.removeSound("small.wav");
        // After removeSound this play reaches nothing, so only the first playback is recorded.
        MeAndroidPlayerActivity.playSound("small.wav", 0.5f, 2);

        SoundPool pool = ReflectionHelpers.getField(sound, "_soundPool");
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
        assertEquals(1, played.size());
        // The fields are the sound id, left and right volume 0.5, priority 1, loop 2 and rate 1.
        assertEquals(new ShadowSoundPool.Playback(soundId, 0.5f, 0.5f, 1, 2, 1.0f), played.get(0));
    }

    @Test
    public void largeSoundPlaysThroughTheMediaPlayer() {
        // A 1000 ms duration lets the shadowed player prepare each large asset.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        meSound sound = MeAndroidPlayerActivity._sound;
        assertEquals(99999, sound.addSound("large2.wav"));
        // Both large files return 99999, and the second one takes over the single MediaPlayer.
        assertEquals(99999, sound.addSound("large.wav"));
        // large2.wav no longer has the player, so removing it leaves large.wav's music alone.
        MeAndroidPlayerActivity.removeSound("large2.wav");

        // Loop -1 makes the music repeat without end, which isLooping confirms.
        MeAndroidPlayerActivity.playSound("large.wav", 0.7f, -1);
        MediaPlayer music = ReflectionHelpers.getField(sound, "_mediaPlayer");
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        assertEquals(0.7f, shadowOf(music).getLeftVolume(), 0);

        MeAndroidPlayerActivity.pauseSound("large.wav");
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(music).getState());
        MeAndroidPlayerActivity.resumeSound("large.wav");
        assertTrue(music.isPlaying());
        MeAndroidPlayerActivity.stopSound("large.wav");
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(music).getState());
        MeAndroidPlayerActivity.removeSound("large.wav");
        // Removing the asset releases the player, which reaches END, and clears the field to null.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertNull(ReflectionHelpers.getField(sound, "_mediaPlayer"));
    }

    @Test
    public void missingAssetGivesMinusOneAndIsNotCached() {
        meSound sound = MeAndroidPlayerActivity._sound;
        // A missing asset returns -1 and gets no map entry, so a later addSound tries the asset
        // again.
        assertEquals(-1, sound.addSound("missing.wav"));
        Map<String, Integer> cached = ReflectionHelpers.getField(sound, "_fileNameSoundIDMap");
        assertFalse(cached.containsKey("missing.wav"));
    }
}
