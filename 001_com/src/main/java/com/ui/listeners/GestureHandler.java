package com.ui.listeners;

import com.nokia.mid.ui.gestures.GestureEvent;

/**
 * Receives the raw gesture events of a screen.
 */
public interface GestureHandler {
	void handle(GestureEvent event);
}
