package com.selvetra.stubs;

import com.selvetra.meAndroidPlayer.meRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for libmeJNICore, the native game engine, which is not rebuilt here. A Robolectric
 * shadow of meRenderer: its static initializer loads no library, and each native method is
 * recorded with its arguments, in order, in calls. meComm("none") hands back the next command
 * queued with queue (getname, gettext or takepic), or "" when none is queued; every other
 * meComm input is answered with "".
 */
@Implements(meRenderer.class)
public class meJNICore {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private static final Queue<String> commands = new ConcurrentLinkedQueue<String>();

    public static void queue(String command) { commands.add(command); }

    public static void reset() {
        calls.clear();
        commands.clear();
    }

    private static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++)
            call.append(i == 0 ? "" : ", ").append(args[i]);
        calls.add(call.append(')').toString());
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static void PlayerInit(String packName) { record("PlayerInit", packName); }

    @Implementation
    public static void PlayerSetPackageName(String packageName) { record("PlayerSetPackageName", packageName); }

    @Implementation
    public static void PlayerPause() { record("PlayerPause"); }

    @Implementation
    public static void PlayerClose() { record("PlayerClose"); }

    @Implementation
    public static void PlayerUpdate() { record("PlayerUpdate"); }

    @Implementation
    public static void PlayerRestore() { record("PlayerRestore"); }

    @Implementation
    public static void meFrameBufferSize(int w, int h) { record("meFrameBufferSize", w, h); }

    @Implementation
    public static String meComm(String inputString) {
        record("meComm", inputString);
        String command = inputString.equals("none") ? commands.poll() : null;
        return command == null ? "" : command;
    }

    @Implementation
    public static void meEventDown(float oldPX, float oldPY, float pX, float pY, int touchID) { record("meEventDown", oldPX, oldPY, pX, pY, touchID); }

    @Implementation
    public static void meEventMove(float oldPX, float oldPY, float pX, float pY, int touchID) { record("meEventMove", oldPX, oldPY, pX, pY, touchID); }

    @Implementation
    public static void meEventUp(float oldPX, float oldPY, float pX, float pY, int touchID) { record("meEventUp", oldPX, oldPY, pX, pY, touchID); }
}
