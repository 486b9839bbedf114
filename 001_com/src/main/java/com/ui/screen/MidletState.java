package com.ui.screen;

import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.Viber;

import javax.microedition.midlet.MIDlet;

/**
 * Global holder for the MIDlet and the current screen.
 */
public final class MidletState {

	private static MIDlet midlet = null;

	private static ScreenCanvas current = null;

	public static ScreenCanvas getCurrent() {
		return current;
	}

	/**
	 * The previous screen is marked not ready before the new one is marked ready; passing null
	 * throws after clearing the old one.
	 */
	public static void setCurrent(ScreenCanvas toSet) {
		if (current != null) {
			current.setReady(false);
		}
		current = toSet;
		current.setReady(true);
	}

	public static void setMidlet(MIDlet midlet) {
		MidletState.midlet = midlet;
	}

	/**
	 * Until one is set, this is the app's MIDlet, made when the app starts.
	 */
	public static MIDlet getMidlet() {
		if (midlet == null) {
			midlet = Viber.getInstance();
		}
		return midlet;
	}
}
