/*
 * Stand-in for the phone's com.nokia.mid.ui.VirtualKeyboard (Nokia UI API): the on-screen keyboard.
 * MicroEmulator has none (text comes from the computer's keyboard), so it is never visible.
 */
package com.nokia.mid.ui;

public class VirtualKeyboard {

	public static boolean isVisible() {
		return false;
	}
}
