/*
 * Feeds synthetic MotionEvents straight into MultiTouchHandler.onTouch and records what its
 * listener reports: one string per event, plus the rotation in a separate list. Tests cover how
 * single-finger touches are classed as tap, long hold or drag, what a two-finger gesture measures,
 * and which pointer ids the handler accepts. The handler is given a 1000 x 1000 screen size before
 * any touch, and a pool of YVector2d.
 */
package com.eldenia.remotecontrol.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.velvirel.ytools.math.doublegeometry.YVector2d;
import com.velvirel.ytools.memory.Pool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiTouchHandlerTest {

    private final List<String> events = new ArrayList<>();
    private final List<Double> angles = new ArrayList<>();
    /**
     * Each event is logged as "TYPE x,y dx,dy", with " x<scale>" added only for GESTURE. The
     * rotation goes to angles so it can be compared with a tolerance.
     */
    private final MultiTouchHandler handler = new MultiTouchHandler((type, x, y, dx, dy, ds, dTheta) -> {
        events.add(type + " " + x + "," + y + " " + dx + "," + dy + (type == MultiTouchHandler.MultiTouchEventType.GESTURE ? " x" + ds : ""));
        angles.add(dTheta);
    }, new Pool<>(YVector2d::new, 20));

    {
        handler.setScreenSize(1000, 1000); // a drag threshold of 20 pixels
    }

    private boolean touch(int action, int id, int[]... points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Earlier pointers keep their index as id, and only the last one gets the given id, so
            // a test can choose the id of the pointer that changes.
            props[i].id = (i == points.length - 1) ? id : i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // The view argument is null; the returned value tells whether the handler took the event.
        return handler.onTouch(null, MotionEvent.obtain(0, 0, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static int[] p(int x, int y) {
        return new int[] {x, y};
    }

    @Test
    public void tellsTapsLongHoldsAndDragsApart() throws Exception {
        // A move of exactly 20 px on each axis is still a tap, so TAP reports the down point and
        // the offset to the release.
        touch(MotionEvent.ACTION_DOWN, 0, p(100, 100));
        touch(MotionEvent.ACTION_UP, 0, p(120, 80));
        touch(MotionEvent.ACTION_DOWN, 0, p(100, 100));
        // Held 850 ms without moving, the touch gives LONG_HOLD with no offset.
        Thread.sleep(850);
        touch(MotionEvent.ACTION_UP, 0, p(100, 100));
        touch(MotionEvent.ACTION_DOWN, 0, p(100, 100));
        // A move of 21 px is past the threshold, so this becomes a drag. Its offset is taken at
        // release: (150, 110) - (100, 100) = (50, 10).
        touch(MotionEvent.ACTION_MOVE, 0, p(121, 100));
        touch(MotionEvent.ACTION_UP, 0, p(150, 110));
        // Even without a MOVE event, a release 21 px away is a drag. Since (20, -20) was a tap,
        // the threshold does not act on that move's 28.3 px diagonal distance.
        touch(MotionEvent.ACTION_DOWN, 0, p(100, 100));
        touch(MotionEvent.ACTION_UP, 0, p(100, 79));
        assertEquals(List.of("TAP 100,100 20,-20", "LONG_HOLD 100,100 0,0",
                "DRAG 100,100 50,10", "DRAG 100,100 0,-21"), events);
    }

    private void twoFingers(int[] a0, int[] b0, int[] a1, int[] b1) {
        // The second pointer's index goes in the action bits. Finger b lifts at b1 while a is
        // still at a0, and a moves to a1 only in the final up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, 0, a0);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, 1, a0, b0);
        touch(MotionEvent.ACTION_POINTER_UP | second, 1, a0, b1);
        touch(MotionEvent.ACTION_UP, 0, a1);
    }

    @Test
    public void measuresTwoFingerGestures() {
        // Spreading from 200 to 400 px apart around (500, 500) gives scale 2.0, no move and no
        // rotation.
        twoFingers(p(400, 500), p(600, 500), p(300, 500), p(700, 500));
        // Only the second finger moves, to (600, 600). The centre goes from (500, 500) to (500,
        // 550), and the distance from 200 to sqrt(200^2 + 100^2) ≈ 223.6, so the scale is ≈ 1.118.
        // The line between the fingers turns by atan(100 / 200) = atan(0.5).
        twoFingers(p(400, 500), p(600, 500), p(400, 500), p(600, 600));
        // The mirror case, (600, 400), turns the line the other way and gives -atan(0.5).
        twoFingers(p(400, 500), p(600, 500), p(400, 500), p(600, 400));
        assertEquals("GESTURE 500,500 0,0 x2.0", events.get(0));
        assertEquals(0, angles.get(0), 1e-9);
        assertTrue(events.get(1), events.get(1).startsWith("GESTURE 500,550 0,50 x1.118"));
        assertEquals(Math.atan(0.5), angles.get(1), 1e-9);
        assertEquals(-Math.atan(0.5), angles.get(2), 1e-9);
    }

    @Test
    public void leavesPointerIdsPastTheLimit() {
        // Pointer id 20 is refused and id 19 accepted, so ids 0 to 19 are handled.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 20, p(1, 1)));
        assertTrue(touch(MotionEvent.ACTION_DOWN, 19, p(1, 1)));
    }
}
