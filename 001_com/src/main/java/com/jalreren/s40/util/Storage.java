package com.jalreren.s40.util;

/**
 * The app's folder in the phone's file system, where media and contact photos are kept.
 */
public final class Storage {

	private Storage() {
	}

	/** Creates the folder if it is missing. */
	public static void init() {
		// Call before photos or media are written, so the folder exists.
		MediaContentHelper.createViberDirectory();
	}

	/** @return the folder as a file URL ending in the separator */
	public static String getPhotoDirectory() {
		// Ends in the separator, so a file name can be appended directly.
		return MediaContentHelper.viberDir;
	}
}
