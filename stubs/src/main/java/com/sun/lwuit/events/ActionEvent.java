/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.events;

import com.sun.lwuit.Command;
import com.sun.lwuit.Component;

/** A command chosen or a component acted on; keyEvent is the key code behind it, or -1. */
public class ActionEvent {
	private final Command command;
	private final Component component;
	private final int keyEvent;

	public ActionEvent(Command command, Component component, int keyEvent) {
		this.command = command;
		this.component = component;
		this.keyEvent = keyEvent;
	}

	public Command getCommand() {
		return command;
	}

	public Component getComponent() {
		return component;
	}

	public int getKeyEvent() {
		return keyEvent;
	}
}
