/*
 * Command listener for the dialog that ConversationOpenTask prepares. Any command other than
 * CANCEL (type 3) disposes the dialog and queues an OpenFailureTask through runSerially, using the
 * presenter reached via the parent task.
 */
package com.jalreren.s40.chatlist;

import com.jalreren.s40.Viber;
import com.jalreren.s40.bubble.CommandScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class OpenFailureListener implements CommandListener {
	private final CommandScreen dialog;
	private final ConversationOpenTask parent;

	OpenFailureListener(ConversationOpenTask parent, CommandScreen dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() != 3) {
			dialog.dispose();
			Viber.runSerially(new OpenFailureTask(this), "showNotificationDialog()",
					"Unhandled Excpetion occured during run ConversationScreen in callSerially thread.",
					ConversationOpenTask.getOwner(parent));
		}
	}

	/**
	 * Lets OpenFailureTask reach the parent task's presenter and title.
	 */
	static ConversationOpenTask getParent(OpenFailureListener listener) {
		return listener.parent;
	}

}
