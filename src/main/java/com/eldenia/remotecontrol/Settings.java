/*
 * Keeps the app's preferences in public fields, loads them from the default SharedPreferences and
 * writes them back, and also stores per-address passwords and normalizes hardware addresses. The
 * constructor calls loadSettings, so the fields hold stored or default values from the start.
 * Callers change the public fields and then call saveSettings to persist them. Skin names are
 * checked against SKINS on load, and normalizeMacAddr turns loosely typed input into a
 * colon-separated upper-case form or null.
 */
package com.eldenia.remotecontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javad.pb.ns.NsService;

public class Settings {

	public static final String SKIN_NAME_PHOTO = "Photo";
	public static final String SKIN_NAME_RENDER = "Render";
	/**
	 * Order matters: an index into this array is what getSkinIndex returns, and SettingsActivity
	 * maps spinner positions back to entries by that index.
	 */
	public static final String[] SKINS = {SKIN_NAME_PHOTO, SKIN_NAME_RENDER};
	
	private static final String DEFAULT_SKIN = SKIN_NAME_PHOTO;
	private static final NsService.NsScreenType DEFAULT_SCREEN_TYPE = NsService.NsScreenType.JPG;
	private static final String DEFAULT_MAC_ADDR = "00:00:00:00:00:00";
	private static final String DEFAULT_DEVICE_NAME ="";
	private static final boolean DEFAULT_NEED_TO_CONNECT = false;
    private static final boolean DEFAULT_AUTO_RECONNECT = false;

	public NsService.NsScreenType screenType = DEFAULT_SCREEN_TYPE;
	public String lastMacAddr = DEFAULT_MAC_ADDR;
	public String lastDeviceName = DEFAULT_DEVICE_NAME;
	public String skin = DEFAULT_SKIN;
	public boolean needToConnect = DEFAULT_NEED_TO_CONNECT;
    public boolean autoReconnect = DEFAULT_AUTO_RECONNECT;

    /**
     * Prefix of every preference key below, including the per-address password keys.
     */
    public static final String PACKAGE_KEY = "com.eldenia.remotecontrol.";
	private static final String NAME_IMAGE_FORMAT = PACKAGE_KEY + "imgformat";
    private static final String NAME_SKIN = PACKAGE_KEY + "skin";
	private static final String NAME_LAST_MAC_ADDR = PACKAGE_KEY + "lastmacaddr";
	private static final String NAME_LAST_DEVICE_NAME = PACKAGE_KEY + "lastdevname";
	private static final String NAME_NEED_TO_CONNECT = PACKAGE_KEY + "needtoconnect";
    private static final String NAME_AUTO_RECONNECT = PACKAGE_KEY + "autoreconnect";
    private static final String NAME_STORED_PASSWORD_PREFIX = PACKAGE_KEY + "passwd";
	
	Context context = null;

	public Settings(Context context) {
		this.context = context;
		loadSettings(); 
	}
	
	public synchronized void loadSettings() {
		SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		
		// forNumber yields null for a stored number with no matching enum constant, so the
		// fallback keeps screenType non-null, which saveSettings relies on.
		screenType = NsService.NsScreenType.forNumber(sf.getInt(NAME_IMAGE_FORMAT, DEFAULT_SCREEN_TYPE.getNumber()));
		if (screenType == null)
		    screenType = DEFAULT_SCREEN_TYPE;

		lastMacAddr = sf.getString(NAME_LAST_MAC_ADDR, DEFAULT_MAC_ADDR);
		if (lastMacAddr == null)
		    lastMacAddr = DEFAULT_MAC_ADDR;

		lastDeviceName = sf.getString(NAME_LAST_DEVICE_NAME, DEFAULT_DEVICE_NAME);
		if (lastDeviceName == null)
		    lastDeviceName = DEFAULT_DEVICE_NAME;

		needToConnect = sf.getBoolean(NAME_NEED_TO_CONNECT, DEFAULT_NEED_TO_CONNECT);

        autoReconnect = sf.getBoolean(NAME_AUTO_RECONNECT, DEFAULT_AUTO_RECONNECT);

		// An unknown or empty stored skin becomes DEFAULT_SKIN, so after loading,
		// getSkinIndex(skin) is at least 0.
		skin = normalizeSkinName(sf.getString(NAME_SKIN, DEFAULT_SKIN));
	}
	
	public synchronized void saveSettings() {
		SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// Each value is written in its own edit with a synchronous commit. screenType must be
		// non-null here, since getNumber is called on it.
		sf.edit().putInt(NAME_IMAGE_FORMAT, screenType.getNumber()).commit();
		sf.edit().putString(NAME_LAST_MAC_ADDR, lastMacAddr).commit();
		sf.edit().putString(NAME_LAST_DEVICE_NAME, lastDeviceName).commit();
		sf.edit().putString(NAME_SKIN, skin).commit();
		sf.edit().putBoolean(NAME_NEED_TO_CONNECT, needToConnect).commit();
        sf.edit().putBoolean(NAME_AUTO_RECONNECT, autoReconnect).commit();
	}
	
	/**
	 * Uses an exact, case-sensitive match: "Render" gives 1, while "render", "" or null give -1.
	 */
	public static int getSkinIndex(String name) {
		if ((name == null) 
			|| (name.length() < 1))
			return -1;
		for (int i = 0; i < SKINS.length; i++)
			if (name.equals(SKINS[i]))
				return i;
		return -1;
	}

	public static String normalizeSkinName(String s) {
		if ((s == null) 
		||  (s.length() < 1) 
		||  (getSkinIndex(s) < 0))
			return DEFAULT_SKIN;
		return s;
	}
	
	/**
	 * Returns s unchanged if c is already at pos; otherwise it inserts c there, shifting the rest
	 * right by one. pos must be below s.length().
	 */
	private static String checkCharAtPos(String s, char c, int pos) {
		if (s.charAt(pos) == c)
			return s;
		StringBuilder sb = new StringBuilder();
		sb.append(s.substring(0, pos));
		sb.append(c);
		sb.append(s.substring(pos));
		return sb.toString();
	}

	public synchronized String getStoredPasswordForMac(String MacAddr) {
	    if (MacAddr == null) return "";
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	    // The key is the prefix plus the address exactly as given, only trimmed, so differently
	    // cased spellings of one address map to separate entries.
	    String key = NAME_STORED_PASSWORD_PREFIX + MacAddr.trim();
	    // Falls back to an empty string when no entry exists. The value is trimmed on write and
	    // again on read.
	    String val = sf.getString(key, "");
	    return val.trim();
	}

	public synchronized void storePasswordForMac(String MacAddr, String password) {
	    // A null address or password writes nothing.
	    if ((MacAddr == null) || (password == null)) return;
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String key = NAME_STORED_PASSWORD_PREFIX + MacAddr.trim();
        sf.edit().putString(key, password.trim()).commit();
    }

	public static String normalizeMacAddr(String addr) {
		if (addr == null)
			return null;

		// Anything from the first '(' onward is dropped before trimming and upper-casing.
		int openBraceInd = addr.indexOf('(');
		String result = (openBraceInd < 0) 
				? addr.trim().toUpperCase() 
				: addr.substring(0, openBraceInd).trim().toUpperCase();
		// Fewer than 12 characters cannot hold six hex pairs.
		if (result.length() < 12)
			return null;

		// Inserts a missing ':' at positions 2, 5, 8, 11 and 14. For 12 hex digits with no
		// separators, the length grows 12→13→14→15→16→17 as each colon is added. A '-' separator
		// is not replaced: the colon goes in before it, and the check below then rejects the
		// string.
		for (int i = 1; i < 6 && i * 3 - 1 < result.length(); i++)
			result = checkCharAtPos(result, ':', i * 3 - 1);

		// Every third character must be ':', all others hex digits.
		int i = 0;
		for (char c : result.toCharArray()) {
			i++;
			if (i % 3 == 0) {
				if (c != ':')
					return null;
				continue;
			}
			if (((c < 'A') || (c > 'F')) && ((c < '0') || (c > '9')))
				return null;
		}
	
		// Only the exact 17-character form passes; longer input that survives the character
		// checks, such as 20 characters, is rejected here.
		if (result.length() == 17)
			return result;
		return null;
	}


}
