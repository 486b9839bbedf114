/*
 * Receives the new on/off state each time a switch is toggled.
 */
package com.jalreren.s40.ui.components;

public interface SwitchListener {
	public void onSwitch(boolean state);
}
