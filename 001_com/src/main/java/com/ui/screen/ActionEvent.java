package com.ui.screen;

import com.b.a.textfield.Component;

import javax.microedition.lcdui.Command;

/**
 * An action from a widget or a command: the source it came from and the command, if any.
 */
public final class ActionEvent {
	private final Object source;
	private final Command command;

	public ActionEvent(Object source) {
		// No command: getCommand() gives null.
		this(source, (Command) null);
	}

	public ActionEvent(Object source, Command command) {
		this.source = source;
		this.command = command;
	}

	/**
	 * A widget press; the kind is 0 for a plain press and carries nothing else.
	 */
	public ActionEvent(Object source, int kind) {
		// The kind is not kept; the event is the same as one with no command.
		this(source, (Command) null);
	}

	public final Command getCommand() {
		return command;
	}

	/**
	 * The component that fired the event, or null for a command or a screen.
	 */
	public final Component getSource() {
		// A source that is not a Component (a command or a screen) gives null.
		return source instanceof Component ? (Component) source : null;
	}
}
