/*
 * Plays two short click sounds from the app's assets through one SoundPool. The constructor points
 * the hardware volume keys at the music stream, builds a pool of up to 20 streams and loads both
 * clips, keeping their sound ids. The play methods use those ids at 0.4 volume, and finalize
 * unloads them.
 */
package com.eldenia.remotecontrol.multimedia;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class SoundManager {

	private static final int MAX_NUMBER_OF_SOUNDS = 20;
	
	private SoundPool soundPool = null;
	AssetManager assets = null;
	int buttonSoundID = -1;
	int longClickSoundID = -1;
	
	public SoundManager(Activity activity) {
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		assets = activity.getAssets();
		soundPool = new SoundPool.Builder()
				.setMaxStreams(MAX_NUMBER_OF_SOUNDS)
				.build();
		loadSounds();
	}

	/**
	 * Failures are only printed, so finalize never throws from here.
	 */
	private void unloadSoundEffect(int sndID) {
		try {
			soundPool.unload(sndID);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void finalize() {
		unloadSoundEffect(buttonSoundID);
		unloadSoundEffect(longClickSoundID);
	}

	public void playButtonSound() {
		try {
			// Plays at left and right volume 0.4, priority 0, no loop and normal rate; errors are
			// only printed.
			soundPool.play(buttonSoundID, 0.4f, 0.4f, 0, 0, 1.0f);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void playLongClickSound() {
		try {
			soundPool.play(longClickSoundID, 0.4f, 0.4f, 0, 0, 1.0f);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private int loadSoundEffect(String path) {
		// The id stays -1 when the asset cannot be opened or loaded.
		int result = -1;
		try {
			AssetFileDescriptor afd = assets.openFd(path);
			result = soundPool.load(afd, 0);
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	private void loadSounds() {
		buttonSoundID = loadSoundEffect("sounds/button.ogg");
		longClickSoundID = loadSoundEffect("sounds/longclick.ogg");
	}

}
