/*
 * Opens a downloaded picture. Only while a DownloadingScreen is current and the message type is 1
 * does it show a ViewPhotoScreen for the conversation and then close the conversation view; in
 * every other case it does nothing.
 */
package com.jalreren.s40.chat;

import com.ui.screen.ScreenManager;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.PictureMessage;
import com.jalreren.s40.screens.DownloadingScreen;
import com.jalreren.s40.screens.ViewPhotoScreen;

/**
 * Task that executes when message that is to be downloaded
 * from the server, is downloaded successfully.
 */
final class DownloadCompleteTask implements Runnable {
	private final MessageEventListener owner;
	private final Message message;
	
	DownloadCompleteTask(MessageEventListener owner, Message message) {
		this.owner = owner;
	    this.message = message;
	}
	
	public void run() {
		// The type check also guards the cast below, since type 1 messages are treated as
		// PictureMessage.
		if ((ScreenManager.getInstance().getCurrentScreen() instanceof DownloadingScreen) && (message.getType() == 1)) {
            new ViewPhotoScreen((PictureMessage) message, ConversationPresenter.getConversationFor(MessageEventListener.getPresenter(owner)));
            ConversationPresenter.getView(MessageEventListener.getPresenter(owner)).close();
	    }    	
	}
}
