/*
 * Checks the window and view setup after launch, and the exact start-up order of engine calls:
 * package name, init with the APK path, restore, then the 480x320 size, followed by one update and
 * one poll for each frame.
 */
package com.selvetra.meAndroidPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.selvetra.stubs.meJNICore;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: canbotmain launched as the program starts, a few frames drawn, and the calls that
 * reached the engine stand-in printed.
 */
public class StartTest extends PlayerTestBase {

    @Test
    public void startsFullscreenAndRunsFrames() {
        frames(3);
        // The calls are copied and printed before any assertion, so the log appears in the output
        // even when an assertion fails.
        List<String> calls = new ArrayList<String>(meJNICore.calls);
        for (String call : calls)
            System.out.println("engine: " + call);

        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.surface, content.getChildAt(0));

        // The APK path depends on where Robolectric placed it, so the expected init call is built
        // from it.
        String apk = activity.getApplicationInfo().sourceDir;
        assertEquals(Arrays.asList(
                "PlayerSetPackageName(com.elriza.canbot)", "PlayerInit(" + apk + ")",
                "PlayerRestore()", "meFrameBufferSize(480, 320)",
                "PlayerUpdate()", "meComm(none)", "PlayerUpdate()", "meComm(none)", "PlayerUpdate()", "meComm(none)"), calls);
    }
}
