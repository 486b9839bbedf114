/*
 * Stand-in for the phone's com.nokia.mid.ui.KeyboardVisibilityListener (Nokia UI API): told when
 * the on-screen keyboard opens or closes. MicroEmulator has no on-screen keyboard (text comes from
 * the computer's keyboard), so it is never called.
 */
package com.nokia.mid.ui;

public interface KeyboardVisibilityListener {
	void showNotify(int keyboardCategory);

	void hideNotify(int keyboardCategory);
}
