package com.jalreren.s40.util;

/**
 * Told a text, e.g. the path of the photo just taken or chosen.
 */
public interface StringCallback {

	/**
	 * Called with the text once it is known, such as a photo path.
	 */
	void onMessage(String text);
}
