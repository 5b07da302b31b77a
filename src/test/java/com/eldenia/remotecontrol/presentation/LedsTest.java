/*
 * Checks how LSPresenterView turns an NsLedsStatus into LED paints, without drawing anything. For
 * each location it asks the view's LED object, through its private getCurPaint, which colour would
 * be painted now. Blinking is checked by sampling that paint over about a second.
 */
package com.eldenia.remotecontrol.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import javad.pb.ns.NsService.NsLedColor;
import javad.pb.ns.NsService.NsLedInfo;
import javad.pb.ns.NsService.NsLedInfo.LedLocation;
import javad.pb.ns.NsService.NsLedsStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LedsTest {

    /**
     * Builds one LED entry, with the colour given as separate red and green flags.
     */
    private static NsLedInfo led(LedLocation location, boolean red, boolean green, NsLedInfo.LedMode mode) {
        return NsLedInfo.newBuilder().setLocation(location).setMode(mode)
                .setColor(NsLedColor.newBuilder().setRed(red).setGreen(green)).build();
    }

    /** The paint that the render loop would use for the LED now, or null when it is not drawn. */
    private static Integer color(LSPresenterView view, LedLocation location) throws Exception {
        Object led = view.getLEDInfo(location);
        // getCurPaint is private, so it is called by reflection on the object that getLEDInfo
        // returns for the location.
        Method paint = led.getClass().getDeclaredMethod("getCurPaint");
        paint.setAccessible(true);
        Paint p = (Paint) paint.invoke(led);
        return p == null ? null : p.getColor();
    }

    @Test
    public void showsColoursAndBlinks() throws Exception {
        LSPresenterView view = new LSPresenterView(RuntimeEnvironment.getApplication());
        view.setLEDsInfo(NsLedsStatus.newBuilder()
                .addLeds(led(LedLocation.LEFT_TOP, true, true, NsLedInfo.LedMode.NORMAL))
                .addLeds(led(LedLocation.LEFT_BOTTOM, false, false, NsLedInfo.LedMode.BLINKING))
                .addLeds(led(LedLocation.RIGHT_TOP, true, false, NsLedInfo.LedMode.BLINKING))
                .build());
        // Red and green together show as Color.YELLOW. A LED with neither flag is not drawn even
        // though it is set to blink, and a location missing from the status is not drawn either.
        assertEquals(Integer.valueOf(Color.YELLOW), color(view, LedLocation.LEFT_TOP));
        assertNull(color(view, LedLocation.LEFT_BOTTOM));
        assertNull(color(view, LedLocation.RIGHT_BOTTOM));

        Set<Integer> blink = new HashSet<>();
        // 20 samples taken 50 ms apart span about one second; a blinking red LED must be seen both
        // off (null) and red within it.
        for (int i = 0; i < 20; i++) {
            blink.add(color(view, LedLocation.RIGHT_TOP));
            Thread.sleep(50);
        }
        assertTrue(blink.contains(null));
        assertTrue(blink.contains(Color.RED));
    }
}
