/*
 * Feeds built MotionEvents to the activity's onTouchEvent and checks the resulting engine calls.
 * Each pointer is reported by its id plus 1, its current coordinates are sent as both the old and
 * the new position, and a cancel is reported as an up.
 */
package com.selvetra.meAndroidPlayer;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.selvetra.stubs.meJNICore;

import org.junit.Test;

import java.util.Arrays;

public class TouchTest extends PlayerTestBase {

    /** An event whose pointers have the given ids, at the given x, y pairs. */
    private static MotionEvent event(int action, int index, int[] ids, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // xy holds x, y pairs, so pointer i takes entries 2i and 2i+1.
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The pointer index goes into the action's high bits; for example, POINTER_DOWN at index 1
        // is 5 | (1 << 8) = 261. The trailing arguments are meta state, buttons, x and y precision
        // 1, device, edge flags, source and flags.
        return MotionEvent.obtain(0, 0, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void touch(MotionEvent... events) {
        // Clearing first drops the start-up calls, so only touch calls remain.
        meJNICore.calls.clear();
        for (MotionEvent event : events)
            activity.onTouchEvent(event);
    }

    @Test
    public void singleFingerSendsDownMoveUpAndCancelWithId1() {
        // The cancel comes out as meEventUp, so the engine sees the finger lift.
        touch(event(MotionEvent.ACTION_DOWN, 0, new int[] { 0 }, 10, 20),
                event(MotionEvent.ACTION_MOVE, 0, new int[] { 0 }, 15, 25),
                event(MotionEvent.ACTION_UP, 0, new int[] { 0 }, 15, 25),
                event(MotionEvent.ACTION_DOWN, 0, new int[] { 0 }, 40, 50),
                event(MotionEvent.ACTION_CANCEL, 0, new int[] { 0 }, 41, 51));

        assertEquals(Arrays.asList(
                "meEventDown(10.0, 20.0, 10.0, 20.0, 1)",
                "meEventMove(15.0, 25.0, 15.0, 25.0, 1)",
                "meEventUp(15.0, 25.0, 15.0, 25.0, 1)",
                "meEventDown(40.0, 50.0, 40.0, 50.0, 1)",
                "meEventUp(41.0, 51.0, 41.0, 51.0, 1)"), meJNICore.calls);
    }

    @Test
    public void pointersAreReportedByIdWhenIndexAndIdDiffer() {
        // Id 0 goes down as 1 and id 1 joins as 2. After id 0 lifts, id 2 at index 1 goes down as
        // 3. The move reports both pointers in index order, and the final lone pointer, id 2,
        // lifts as 3.
        touch(event(MotionEvent.ACTION_DOWN, 0, new int[] { 0 }, 10, 10),
                event(MotionEvent.ACTION_POINTER_DOWN, 1, new int[] { 0, 1 }, 10, 10, 20, 20),
                event(MotionEvent.ACTION_POINTER_UP, 0, new int[] { 0, 1 }, 10, 10, 20, 20),
                event(MotionEvent.ACTION_POINTER_DOWN, 1, new int[] { 1, 2 }, 20, 20, 30, 30),
                event(MotionEvent.ACTION_MOVE, 0, new int[] { 1, 2 }, 21, 21, 31, 31),
                event(MotionEvent.ACTION_POINTER_UP, 0, new int[] { 1, 2 }, 21, 21, 31, 31),
                event(MotionEvent.ACTION_UP, 0, new int[] { 2 }, 31, 31));

        assertEquals(Arrays.asList(
                "meEventDown(10.0, 10.0, 10.0, 10.0, 1)",
                "meEventDown(20.0, 20.0, 20.0, 20.0, 2)",
                "meEventUp(10.0, 10.0, 10.0, 10.0, 1)",
                "meEventDown(30.0, 30.0, 30.0, 30.0, 3)",
                "meEventMove(21.0, 21.0, 21.0, 21.0, 2)",
                "meEventMove(31.0, 31.0, 31.0, 31.0, 3)",
                "meEventUp(21.0, 21.0, 21.0, 21.0, 2)",
                "meEventUp(31.0, 31.0, 31.0, 31.0, 3)"), meJNICore.calls);
    }
}
