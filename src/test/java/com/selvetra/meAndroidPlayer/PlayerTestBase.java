/*
 * Gives every test a fresh engine log and command queue, a canbotmain activity taken through setup
 * (create, start, resume), and a renderer already told of a 480x320 surface. Subclasses draw
 * frames by calling onDrawFrame directly on the test thread, and they run posted main-thread work
 * with idle().
 */
package com.selvetra.meAndroidPlayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.elriza.canbot.canbotmain;
import com.selvetra.stubs.GL10StandIn;
import com.selvetra.stubs.meJNICore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import javax.microedition.khronos.opengles.GL10;

/**
 * Launches canbotmain as the program starts, then plays the GL thread's part: surface created,
 * surface changed to 480x320.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
    protected ActivityController<canbotmain> controller;
    protected MeAndroidPlayerActivity activity;
    protected meRenderer renderer;
    /**
     * Each test gets its own GL object, which remembers the last clear colour for glReadPixels.
     */
    protected final GL10 gl = GL10StandIn.create();

    @Before
    public void launch() {
        // This must come first, because meJNICore's lists are static and would otherwise carry
        // calls over from the previous test.
        meJNICore.reset();
        controller = Robolectric.buildActivity(canbotmain.class).setup();
        activity = controller.get();
        renderer = activity.surface.renderer;
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 320);
    }

    protected void frames(int count) {
        for (int i = 0; i < count; i++)
            renderer.onDrawFrame(gl);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, in real time, for the activity's timer to post a dialog newer than the last one. */
    protected static AlertDialog awaitNewDialog() throws InterruptedException {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // 100 tries of 50 ms give about 5 seconds.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // Comparing with the earlier latest dialog skips one left over from a previous prompt.
            if (latest != null && latest != before)
                return latest;
        }
        throw new AssertionError("no dialog opened");
    }
}
