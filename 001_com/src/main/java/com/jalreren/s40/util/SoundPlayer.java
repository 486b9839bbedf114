/*
 * Static audio helpers. playSound plays a bundled resource through a PlayerHolder, with a shared
 * flag allowing only one sound at a time. playTone plays one of two fixed tones through Manager.
 */
package com.jalreren.s40.util;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public final class SoundPlayer {

	/**
	 * Set under the class lock by playSound and cleared by resetPlaying when a holder closes.
	 * While it is true, further playSound calls are dropped, not queued.
	 */
	private static boolean playing = false;
	
	private static String mimeType = "audio/mpeg";
	private static String volumeControlName = "VolumeControl";

	public static void playSound(String resourcePath) {
		PlayerHolder holder = null;
		synchronized(SoundPlayer.class) {
			if (!playing) {
				holder = new PlayerHolder(resourcePath);
				playing = true;
			}
		}
		// The holder is started outside the lock, so loading the sound does not block other
		// callers.
		if (holder != null) {
			PlayerHolder.start(holder);
		}
	}
	
	public static void playTone(boolean sendSound) {
		// Manager.playTone takes a MIDI note number, a duration in milliseconds and a volume from
		// 0 to 100.
		int note = sendSound ? 90 : 71;
		int duration = 300;
		int volume = 100;
		try {
			Manager.playTone(note, duration, volume);
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	static String getMimeType() {
		return mimeType;
	}
	
	static String getVolumeControlName() {
		return volumeControlName;
	}

	/**
	 * Clears the flag whatever argument is passed, and returns false.
	 */
	static boolean resetPlaying(boolean playing) {
		SoundPlayer.playing = false;
		return false;
	}
}
