/*
 * Asks the settings store to update a message and skips a null one. Any failure is turned into a
 * RuntimeException carrying a described error, so it reaches whatever runs the task.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.data.Message;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.Utils;

/**
 * Task that downloads the media of a message.
 */
final class DownloadMediaTask implements Runnable {
	private final Message message;

    DownloadMediaTask(ConversationPresenter presenter, Message message) {
    	this.message = message;
    }
    
	public void run() {
		try {
			if (message != null) {
				Utils.getSettings().updateMessage(message);
			}
		} catch(Throwable t) {
            throw new RuntimeException(
				Logger.describeError(
					t,
					"ConversationScreenPresenter",
					"downloadMessageMedia",
					"Unhandled Excpetion occured during downloadMedia."));
		}
	}
}
