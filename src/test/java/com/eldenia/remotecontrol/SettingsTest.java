/*
 * Tests Settings' static helpers for MAC addresses and skin names, its save and load round trip,
 * and its per-address password store. Values are read back through a new Settings(context), so
 * each check shows that the value persisted and does not just live in the object.
 */
package com.eldenia.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import javad.pb.ns.NsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void normalizesMacAddresses() {
        // Accepted forms are six colon-separated pairs, or twelve bare hex digits in any case. A
        // leading space and a trailing "(name)" are dropped, and the result is upper case with
        // colons.
        assertEquals("00:11:22:AA:BB:CC", Settings.normalizeMacAddr("00:11:22:AA:BB:CC"));
        assertEquals("00:11:22:AA:BB:CC", Settings.normalizeMacAddr("001122aabbcc"));
        assertEquals("00:11:22:AA:BB:CC", Settings.normalizeMacAddr(" 001122aabbcc (dev)"));
        // Each of these gives null: too few or too many groups, a short group, a non-hex digit,
        // and null itself.
        assertNull(Settings.normalizeMacAddr("12:34"));
        assertNull(Settings.normalizeMacAddr("12:34 (a device with a long name)"));
        assertNull(Settings.normalizeMacAddr("00:11:22:AA:BB:CC:DD"));
        assertNull(Settings.normalizeMacAddr("00:11:22:AA:BB"));
        assertNull(Settings.normalizeMacAddr("00:11:22:AA:B (short)"));
        assertNull(Settings.normalizeMacAddr("00:11:22:AA:BB:CG"));
        assertNull(Settings.normalizeMacAddr(null));
    }

    @Test
    public void findsSkinsByName() {
        // Photo maps to 0 and Render to 1; any other name, including empty and null, gives -1, and
        // normalizeSkinName replaces such names with Photo.
        assertEquals(0, Settings.getSkinIndex("Photo"));
        assertEquals(1, Settings.getSkinIndex("Render"));
        assertEquals(-1, Settings.getSkinIndex("Other"));
        assertEquals(-1, Settings.getSkinIndex(""));
        assertEquals(-1, Settings.getSkinIndex(null));
        assertEquals("Render", Settings.normalizeSkinName("Render"));
        assertEquals("Photo", Settings.normalizeSkinName("Other"));
        assertEquals("Photo", Settings.normalizeSkinName(""));
        assertEquals("Photo", Settings.normalizeSkinName(null));
    }

    @Test
    public void savedValuesComeBack() {
        Settings saved = new Settings(context);
        // These are the defaults before anything is saved: JPG, the all-zero address and no
        // pending connection.
        assertEquals(NsService.NsScreenType.JPG, saved.screenType);
        assertEquals("00:00:00:00:00:00", saved.lastMacAddr);
        assertFalse(saved.needToConnect);
        saved.screenType = NsService.NsScreenType.PNG;
        saved.lastMacAddr = "00:11:22:AA:BB:CC";
        saved.lastDeviceName = "dev";
        saved.skin = "Render";
        saved.needToConnect = true;
        saved.autoReconnect = true;
        saved.saveSettings();

        // A new instance must read back every field that saveSettings wrote.
        Settings loaded = new Settings(context);
        assertEquals(NsService.NsScreenType.PNG, loaded.screenType);
        assertEquals("00:11:22:AA:BB:CC", loaded.lastMacAddr);
        assertEquals("dev", loaded.lastDeviceName);
        assertEquals("Render", loaded.skin);
        assertTrue(loaded.needToConnect);
        assertTrue(loaded.autoReconnect);
    }

    @Test
    public void keepsPasswordsPerMacTrimmed() {
        Settings settings = new Settings(context);
        // Both the address and the password are trimmed when stored, so a lookup with the plain
        // address finds " one " as "one".
        settings.storePasswordForMac(" 00:11:22:AA:BB:CC ", " one ");
        settings.storePasswordForMac("66:77:88:99:AA:BB", "two");
        assertEquals("one", settings.getStoredPasswordForMac("00:11:22:AA:BB:CC"));
        // Stored passwords outlive the instance that saved them.
        assertEquals("two", new Settings(context).getStoredPasswordForMac("66:77:88:99:AA:BB"));
        // Unknown and null addresses give an empty string, not null.
        assertEquals("", settings.getStoredPasswordForMac("00:00:00:00:00:01"));
        assertEquals("", settings.getStoredPasswordForMac(null));
    }
}
