/*
 * Tests ScreenshotLayout's mapping from surface points to screenshot coordinates or skin buttons,
 * for the Photo and Render faces and for the fullscreen scheme. layoutFor sets the skin in
 * Settings before the layout is built. doubleSize sizes the surface so that a face point (x, y)
 * sits at surface (50 + 2x, 2y). button() and the assertions rely on that mapping to give points
 * in face coordinates.
 */
package com.eldenia.remotecontrol.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Rect;

import com.eldenia.remotecontrol.Settings;
import com.velvirel.ytools.math.doublegeometry.YVector2d;
import com.velvirel.ytools.memory.Pool;

import javad.pb.ns.NsService.NsLedInfo.LedLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotLayoutTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ScreenshotLayout layoutFor(String skin) {
        Settings settings = new Settings(context);
        settings.skin = skin;
        settings.saveSettings();
        // The skin is set on the Settings passed to the layout and also saved, so the stored
        // settings match it.
        return new ScreenshotLayout(context, new Pool<>(YVector2d::new, 10), settings);
    }

    /** A surface twice the face's size plus a 100-pixel margin left and right. */
    private static void doubleSize(ScreenshotLayout layout) {
        Rect face = layout.getFaceRect();
        layout.setSurfaceSize(face.width() * 2 + 100, face.height() * 2);
    }

    /**
     * An action on the screen area carries both points converted to screenshot coordinates, and
     * both pairs are compared exactly.
     */
    private static void assertScreen(ScreenshotLayout.ActionPoint pt, int x1, int y1, int x2, int y2) {
        assertEquals(ScreenshotLayout.AreaType.SCREEN, pt.type);
        assertEquals(x1, pt.x1);
        assertEquals(y1, pt.y1);
        assertEquals(x2, pt.x2);
        assertEquals(y2, pt.y2);
    }

    private static String button(ScreenshotLayout layout, int faceX, int faceY) {
        // The face point is converted with doubleSize's mapping. The result is null when the point
        // hits nothing, and any hit must be a BUTTON area.
        ScreenshotLayout.ActionPoint pt = layout.getActionForSurfacePoint(50 + faceX * 2, faceY * 2, 0, 0);
        if (pt == null)
            return null;
        assertEquals(ScreenshotLayout.AreaType.BUTTON, pt.type);
        return pt.btName;
    }

    @Test
    public void mapsThePhotoFace() {
        ScreenshotLayout layout = layoutFor("Photo");
        doubleSize(layout);
        // Screenshot at face (152, 94): surface = 50 + 2 * face.
        assertScreen(layout.getActionForSurfacePoint(50 + 2 * 162, 2 * 114, 50 + 2 * 182, 2 * 134), 10, 20, 30, 40);
        // Face (82, 40) is the START button and (30, 177) is LEFT; (140, 300) hits neither a
        // button nor the screen.
        assertEquals("START", button(layout, 82, 40));
        assertEquals("LEFT", button(layout, 30, 177));
        assertNull(button(layout, 140, 300));
        // Surface (20, 20) lies inside the 50 px left margin, outside the face.
        assertNull(layout.getActionForSurfacePoint(20, 20, 20, 20));
        // LED rectangles are in face coordinates, the way RemoteControlTest's pixelAtLed reads
        // them.
        assertEquals(new Rect(50, 249, 86, 264), layout.getLEDRect(LedLocation.LEFT_TOP));
    }

    @Test
    public void mapsTheRenderFace() {
        ScreenshotLayout layout = layoutFor("Render");
        doubleSize(layout);
        // The Render face's screen area runs from face (145, 83) to (945, 563) and maps to
        // screenshot (0, 0) to (800, 480).
        assertScreen(layout.getActionForSurfacePoint(50 + 2 * 145, 2 * 83, 50 + 2 * 945, 2 * 563), 0, 0, 800, 480);
        // ACTION lies at face x 1000, right of the screen area; (120, 220) hits nothing.
        assertEquals("ACTION", button(layout, 1000, 150));
        assertEquals("DOWN", button(layout, 70, 215));
        assertNull(button(layout, 120, 220));
        assertEquals(new Rect(55, 240, 90, 252), layout.getLEDRect(LedLocation.LEFT_TOP));
    }

    @Test
    public void cyclesBetweenStretchedAndFullscreen() {
        ScreenshotLayout layout = layoutFor("Photo");
        assertEquals(ScreenshotLayout.LayoutScheme.STRETCHED, layout.getCurScheme());
        // Cycling to FULLSCREEN drops the face bitmap and the LED rectangles.
        assertEquals(ScreenshotLayout.LayoutScheme.FULLSCREEN, layout.cycleScheme());
        assertNull(layout.getFaceBitmap());
        assertNull(layout.getLEDRect(LedLocation.LEFT_TOP));
        doubleSize(layout);
        // In fullscreen the same 50 + 2x surface mapping leads straight to screenshot coordinates:
        // surface (60, 12) maps to (5, 6).
        assertScreen(layout.getActionForSurfacePoint(50 + 2 * 5, 2 * 6, 50 + 2 * 5, 2 * 6), 5, 6, 5, 6);
        assertNull(layout.getActionForSurfacePoint(20, 20, 20, 20));
        // The scheme keeps switching between STRETCHED and FULLSCREEN on each cycle.
        assertEquals(ScreenshotLayout.LayoutScheme.STRETCHED, layout.cycleScheme());
        assertEquals(ScreenshotLayout.LayoutScheme.FULLSCREEN, layout.cycleScheme());
    }
}
