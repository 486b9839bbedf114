package com.ui.listeners;

/**
 * Receives an event carrying two integers, such as a text change or a list selection.
 */
public interface Event {
	/**
	 * What the two integers mean depends on the sender.
	 */
	void notifyEvent(int first, int second);
}
