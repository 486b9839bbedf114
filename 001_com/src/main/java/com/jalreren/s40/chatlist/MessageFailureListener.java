/*
 * Command listener for the group notification dialog that ConversationListener builds. Any command
 * other than CANCEL (type 3) closes the dialog and queues a MessageFailureTask through runSerially
 * with the presenter. That task opens the stored conversation. CANCEL is not handled here.
 */
package com.jalreren.s40.chatlist;

import com.jalreren.s40.Viber;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.data.Conversation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class MessageFailureListener implements CommandListener {
	private final CommandScreen dialog;
	private final Conversation item;
	private final ConversationListener parent;

	MessageFailureListener(ConversationListener mainscreendatalistener,
			CommandScreen commandscreen, Conversation conversation) {
		parent = mainscreendatalistener;
		dialog = commandscreen;
		item = conversation;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() != 3) {
			dialog.dispose();
			Viber.runSerially(new MessageFailureTask(this),
					"MainScreenDataListener.onGroupChanged()",
					"Unhandled Excpetion occured during run ConversationScreen in callSerially thread.",
					ConversationListener.getOwner(parent));
		}
	}

	/**
	 * Gives MessageFailureTask the path to the presenter through the parent listener.
	 */
	static ConversationListener getParent(MessageFailureListener listener) {
		return listener.parent;
	}

	/**
	 * Gives MessageFailureTask the conversation to open.
	 */
	static Conversation getItem(MessageFailureListener listener) {
		return listener.item;
	}
}
