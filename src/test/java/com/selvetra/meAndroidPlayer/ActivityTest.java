/*
 * Drives the launched activity through the back key and its lifecycle, and checks the outcomes in
 * meJNICore's call log, the shadowed MediaPlayer and the started intents. Dialog button clicks and
 * posted work only take effect after idle() runs the main looper.
 */
package com.selvetra.meAndroidPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;

import com.selvetra.stubs.meJNICore;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

/** Quit, pause and resume, destroy and web links. */
public class ActivityTest extends PlayerTestBase {

    /**
     * Each back press opens a new dialog, so the test calls this once for each answer it gives.
     */
    private AlertDialog quitDialog() {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit?", shadowOf(dialog).getMessage());
        return dialog;
    }

    @Test
    public void backAsksToQuitAndOnlyYesClosesTheEngine() {
        // No must leave the activity running and must never reach PlayerClose.
        quitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertFalse(meJNICore.calls.contains("PlayerClose()"));

        quitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(meJNICore.calls.contains("PlayerClose()"));
    }

    @Test
    public void pauseMutesTheMusicAndResumeRestoresIt() {
        // Every source gets a 1000 ms duration and no preparation delay, so the shadowed player
        // can prepare and start the large asset.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MeAndroidPlayerActivity.addSound("large.wav");
        MeAndroidPlayerActivity.playSound("large.wav", 1.0f, 0);
        // _sound keeps one MediaPlayer for large assets, and reflection reads it here.
        MediaPlayer music = ReflectionHelpers.getField(MeAndroidPlayerActivity._sound, "_mediaPlayer");

        controller.pause();
        assertTrue(meJNICore.calls.contains("PlayerPause()"));
        // Pausing leaves the music playing and only drops its volume to 0; resume sets both
        // channels back to 1.
        assertTrue(music.isPlaying());
        assertEquals(0.0f, shadowOf(music).getLeftVolume(), 0);

        controller.resume();
        assertEquals(1.0f, shadowOf(music).getLeftVolume(), 0);
        assertEquals(1.0f, shadowOf(music).getRightVolume(), 0);
    }

    @Test
    public void destroyClosesTheEngine() {
        // The controller goes through pause and stop before destroy, following the order Android
        // uses.
        controller.pause().stop().destroy();
        assertTrue(meJNICore.calls.contains("PlayerClose()"));
        // A cancelled timer refuses new tasks, and runs no more polls against the closed surface.
        Timer timer = ReflectionHelpers.getField(activity, "_timer");
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void webLinkOpensTheUrl() {
        MeAndroidPlayerActivity.WebLink("http://example.invalid/page");
        // idle() lets any main-thread work from WebLink run before the started intent is read.
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.invalid/page", intent.getDataString());
    }
}
