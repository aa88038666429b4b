/*
 * Queues commands in meJNICore, which the renderer picks up on its per-frame meComm("none") poll,
 * then answers the dialog that the activity opens and compares the exact engine calls that follow.
 * The activity's timer posts the dialogs, so prompt waits for them in real time. takepic is
 * checked by reading back the PNG it writes to external storage.
 */
package com.selvetra.meAndroidPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import com.selvetra.stubs.meJNICore;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The commands that the engine answers to meComm("none"): getname, gettext and takepic. */
public class EngineCommandTest extends PlayerTestBase {

    private AlertDialog prompt(String command, String title) throws InterruptedException {
        meJNICore.queue(command);
        // One frame is enough, because each frame polls once and takes the queued command.
        frames(1);
        AlertDialog dialog = awaitNewDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        return dialog;
    }

    /** Types text, presses the button, then draws 11 frames and returns what reached the engine. */
    private List<String> answer(AlertDialog dialog, String text, int button) {
        ((EditText) shadowOf(dialog).getView()).setText(text);
        // Clearing just before the click keeps only what the button and the next 11 frames send.
        meJNICore.calls.clear();
        dialog.getButton(button).performClick();
        idle();
        frames(11);
        return new ArrayList<String>(meJNICore.calls);
    }

    /** What 11 frames send after the button: what it sent, then `paused` frames with no poll. */
    private static List<String> frameCalls(String sent, int paused) {
        List<String> calls = new ArrayList<String>();
        if (sent != null)
            calls.add(sent);
        // With paused 10, frames 0 to 9 give only PlayerUpdate and frame 10 adds meComm(none);
        // with paused 0, every frame polls.
        for (int i = 0; i < 11; i++) {
            calls.add("PlayerUpdate()");
            if (i >= paused)
                calls.add("meComm(none)");
        }
        return calls;
    }

    /** Ok sends the typed text and pauses polling for 10 frames; Cancel sends nothing. */
    private void checkPrompt(String command, String title, String typed, String sent) throws InterruptedException {
        assertEquals(frameCalls(sent, 10), answer(prompt(command, title), typed, DialogInterface.BUTTON_POSITIVE));
        // Cancel sends nothing and does not pause polling, whatever was typed.
        assertEquals(frameCalls(null, 0), answer(prompt(command, title), "Bob", DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void namePromptSendsTheNameOnOkAndNothingOnCancel() throws Exception {
        checkPrompt("getname", "Input name.", "Ann", "meComm(name Ann)");
    }

    @Test
    public void textPromptSendsTheTextOnOkAndNothingOnCancel() throws Exception {
        // Empty text still goes out, as "text " with a trailing space.
        checkPrompt("gettext", "Input Text", "", "meComm(text )");
    }

    @Test
    public void takepicSavesTheSurfaceAsPng() throws Exception {
        // A 4 by 3 surface keeps the pixel check small, and the image must come out at this size.
        renderer.onSurfaceChanged(gl, 4, 3);
        meJNICore.queue("takepic");
        frames(1);

        File root = Environment.getExternalStorageDirectory();
        List<File> shots = new ArrayList<File>();
        // The screenshot may land in DCIM or in the storage root; exactly one match across both is
        // required.
        for (File folder : new File[] { new File(root, "DCIM"), root }) {
            File[] found = folder.listFiles((dir, name) -> name.matches("Canbot_screenshot_\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\.png"));
            if (found != null)
                shots.addAll(Arrays.asList(found));
        }
        assertEquals(1, shots.size());

        // The clear colour (1, 0.5, 0.5, 0.5) as ARGB: red full, blue half.
        BufferedImage image = ImageIO.read(shots.get(0));
        assertEquals(4, image.getWidth());
        assertEquals(3, image.getHeight());
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 4; x++) {
                int argb = image.getRGB(x, y);
                // Each channel allows ±2 for rounding; 0.5 × 255 = 127.5, which rounds to 128.
                assertEquals(128, argb >>> 24, 2);
                assertEquals(255, argb >> 16 & 0xff, 2);
                assertEquals(128, argb >> 8 & 0xff, 2);
                assertEquals(128, argb & 0xff, 2);
            }
    }
}
