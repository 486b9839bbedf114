/*
 * Handles the invite menu. The menu is disposed on every command, and any command whose type is
 * not CANCEL sends an invite SMS to the number of the presenter's conversation.
 */
package com.jalreren.s40.chat;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import com.jalreren.s40.bubble.CommandScreen;

/**
 * Listener of commands that have been created
 * for the menu screen.
 */
final class MenuCommandListener implements CommandListener {
	private final CommandScreen view;
	private final ShowMenuTask parent;
	
	MenuCommandListener(ShowMenuTask parent, CommandScreen view) {
		this.parent = parent;
		this.view = view;
	}
	
	public void commandAction(Command command, Displayable disp) {
		view.dispose();
		// This checks the command type, not its identity, so every non-cancel command triggers the
		// invite.
		if (command.getCommandType() != Command.CANCEL) {
			ConversationPresenter.sendInviteSms(ShowMenuTask.getPresenter(parent), ConversationPresenter.getConversationFor(ShowMenuTask.getPresenter(parent)).getNumber());
		}
	}
}
