/*
 * Provides the screen that edits the image format, skin and auto-reconnect options held in
 * Settings. onCreate builds the views and fills the skin spinner from Settings.SKINS, then creates
 * a Settings, which loads the stored values. onResume reloads those values into the widgets, and
 * onPause copies the widgets back and saves. Because saving writes every field, values not shown
 * on this screen are written back as they were loaded in onResume.
 */
package com.eldenia.remotecontrol;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import javad.pb.ns.NsService;

public class SettingsActivity extends AppCompatActivity {
	
	private Settings settings = null;
	private RadioButton radioJPEG = null; 
	private RadioButton radioPNG = null;
	private Spinner spinnerSkin = null;
	private CheckBox chkAutoReconnect = null;

    private String getAppName() {
        ApplicationInfo applicationInfo = getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label was given as plain text, so nonLocalizedLabel is used
        // instead of a string resource.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId);
    }

    private String getAppVersion() {
        // Stays "Unknown" if the package lookup throws.
        String res = "Unknown";
        PackageManager pkManager = getPackageManager();
        try {
            PackageInfo pkInfo = pkManager.getPackageInfo(getPackageName(), 0);
            res = pkInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return res;
    }


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        String appName = getAppName();
        String appVer = getAppVersion();
        getSupportActionBar().setTitle(appName + " version " + appVer);

        setContentView(R.layout.activity_settings);
		radioJPEG = findViewById(R.id.radioJPEG);
		radioPNG = findViewById(R.id.radioPNG);
		spinnerSkin = findViewById(R.id.spinnerSkin);
		chkAutoReconnect = findViewById(R.id.chkAutoReconnect);

        // Fill spinner
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, Settings.SKINS);

		spinnerSkin.setAdapter(spinnerArrayAdapter);
		
		// Created last; its constructor loads the stored values, and onResume loads them again
		// each time the screen returns.
		settings = new Settings(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		settings.loadSettings();
		// Any type other than PNG shows as JPEG, and onPause then stores it as JPG.
		radioJPEG.setChecked(settings.screenType != NsService.NsScreenType.PNG);
		radioPNG.setChecked(settings.screenType == NsService.NsScreenType.PNG);
        chkAutoReconnect.setChecked(settings.autoReconnect);
        int skinIndex = Settings.getSkinIndex(settings.skin);
        // After loadSettings the skin is always a SKINS entry, so this index is valid here.
        if (skinIndex >= 0)
            spinnerSkin.setSelection(skinIndex);

    }
	
	@Override
	public void onPause() {
		super.onPause();
		settings.screenType = (radioJPEG.isChecked() ? NsService.NsScreenType.JPG : NsService.NsScreenType.PNG);
		// Spinner positions equal SKINS indices because the adapter was built from that array.
		settings.skin = Settings.normalizeSkinName(Settings.SKINS[spinnerSkin.getSelectedItemPosition()]);
        settings.autoReconnect = chkAutoReconnect.isChecked();
		settings.saveSettings();
	}
}
