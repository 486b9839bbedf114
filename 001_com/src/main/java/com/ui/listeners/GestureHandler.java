package com.ui.listeners;

import com.nokia.mid.ui.gestures.GestureEvent;

/**
 * Receives the raw gesture events of a screen.
 */
public abstract class GestureHandler {
	/**
	 * Gets each gesture event the screen receives, unfiltered.
	 */
	public abstract void onGesture(GestureEvent event);
}
