/*
 * Adapts a command screen to an Action. Whichever command fires, the screen is disposed first, and
 * the stored callback runs only for the one command this listener was built with.
 */
package com.jalreren.s40.chat;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import com.jalreren.s40.bubble.CommandScreen;

/**
 * Internal command listener that executes
 * the action passed by client code in response
 * to command.
 */
final class CommandActionListener implements CommandListener {
	private final CommandScreen view;
	private final Command command;
	private final Action callback;
	
    CommandActionListener(ConversationPresenter presenter, CommandScreen view, Command command, Action callback) {
    	this.view = view;
    	this.command = command;
    	this.callback = callback;
    }
    
	public void commandAction(Command command, Displayable disp) {
		view.dispose();
		// Commands are compared by reference, so a different Command object with the same label
		// does not trigger the callback.
		if (command == this.command) {
			callback.execute();
		}
	}
}
