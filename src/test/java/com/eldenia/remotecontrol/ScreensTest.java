/*
 * Checks the activities' screens under Robolectric: MainActivity's controls and starting face
 * layout, the scale button's icon cycle, SettingsActivity keeping and saving its choices, and
 * DiscoveryActivity listing Bluetooth devices and storing the chosen one. Each test builds its own
 * ActivityController. layoutOf is also used by RemoteControlTest to reach the presenter's layout.
 */
package com.eldenia.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import com.eldenia.remotecontrol.presentation.LSPresenterView;
import com.eldenia.remotecontrol.presentation.ScreenshotLayout;

import java.lang.reflect.Field;
import java.util.Collections;

import javad.pb.ns.NsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Reads LSPresenterView's private layout field by reflection. A reflection failure is rethrown
     * as an AssertionError, so the calling test fails with the cause attached.
     */
    static ScreenshotLayout layoutOf(LSPresenterView presenter) {
        try {
            Field f = LSPresenterView.class.getDeclaredField("layout");
            f.setAccessible(true);
            return (ScreenshotLayout) f.get(presenter);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void mainActivityStartsWithPhotoFaceStretched() throws Exception {
        ActivityController<MainActivity> ctrl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = ctrl.get();
        LSPresenterView presenter = activity.findViewById(R.id.vPresenter);
        assertNotNull(presenter);
        // All four controls must be ImageButtons; RemoteControlTest casts btConnect and btSendText
        // to ImageButton and reads the connect button's drawable.
        for (int id : new int[] {R.id.btConnect, R.id.btSettings, R.id.btScale, R.id.btSendText})
            assertTrue(activity.findViewById(id) instanceof ImageButton);
        ScreenshotLayout layout = layoutOf(presenter);
        // The face starts in the STRETCHED scheme, and its bitmap is 1104 px wide.
        assertEquals(ScreenshotLayout.LayoutScheme.STRETCHED, layout.getCurScheme());
        assertEquals(1104, layout.getFaceBitmap().getWidth());
        ctrl.pause().stop().destroy();
    }

    @Test
    public void scaleButtonCyclesSchemes() {
        ActivityController<MainActivity> ctrl = Robolectric.buildActivity(MainActivity.class).setup();
        ImageButton btScale = ctrl.get().findViewById(R.id.btScale);
        // Each click advances the scheme and swaps the icon: first to bt_resize_full, then to
        // bt_resize_narrow.
        btScale.performClick();
        assertEquals(R.drawable.bt_resize_full, shadowOf(btScale.getDrawable()).getCreatedFromResId());
        btScale.performClick();
        assertEquals(R.drawable.bt_resize_narrow, shadowOf(btScale.getDrawable()).getCreatedFromResId());
        ctrl.pause().stop().destroy();
    }

    @Test
    public void settingsAreShownAgainAndSaved() {
        ActivityController<SettingsActivity> ctrl = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = ctrl.get();
        // The action bar title carries the app version.
        assertEquals("Remote Control version 1.0.0", activity.getSupportActionBar().getTitle().toString());
        ((RadioButton) activity.findViewById(R.id.radioPNG)).setChecked(true);
        ((Spinner) activity.findViewById(R.id.spinnerSkin)).setSelection(1);
        ((CheckBox) activity.findViewById(R.id.chkAutoReconnect)).setChecked(true);
        // Pausing and resuming must show the same selections again.
        ctrl.pause().resume();
        assertTrue(((RadioButton) activity.findViewById(R.id.radioPNG)).isChecked());
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinnerSkin)).getSelectedItemPosition());
        assertTrue(((CheckBox) activity.findViewById(R.id.chkAutoReconnect)).isChecked());
        // A fresh Settings reads what the activity stored. Spinner position 1 is the Render skin,
        // the index SettingsTest shows getSkinIndex giving it.
        Settings settings = new Settings(activity);
        assertEquals(NsService.NsScreenType.PNG, settings.screenType);
        assertEquals(Settings.SKIN_NAME_RENDER, settings.skin);
        assertTrue(settings.autoReconnect);
    }

    @Test
    public void discoveryListsDevicesAndSavesTheChosenOne() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A bonded device is listed at once, its name prefixed with '*'.
        BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(paired).setName("Paired");
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        ActivityController<DiscoveryActivity> ctrl = Robolectric.buildActivity(DiscoveryActivity.class).setup();
        DiscoveryActivity activity = ctrl.get();
        ListView list = activity.findViewById(R.id.lsDevices);
        assertEquals("*Paired", list.getAdapter().getItem(0));

        BluetoothDevice found = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(found).setName("Found");
        // A device found by discovery arrives as an ACTION_FOUND broadcast. Idling the main looper
        // runs the receiver, which appends the plain name.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Found", list.getAdapter().getItem(1));

        // Picking the found device stores its address and name, flags a pending connection and
        // finishes the activity.
        list.performItemClick(null, 1, 1);
        Settings settings = new Settings(activity);
        assertEquals("66:77:88:99:AA:BB", settings.lastMacAddr);
        assertEquals("Found", settings.lastDeviceName);
        assertTrue(settings.needToConnect);
        assertTrue(activity.isFinishing());
    }
}
