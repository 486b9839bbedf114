/*
 * Reports a failed download under the same guard as the completion task: a DownloadingScreen must
 * be current and the message type must be 1. It builds a fresh ConversationScreen, closes the old
 * view and shows an error dialog whose texts depend on the error type.
 */
package com.jalreren.s40.chat;

import com.ui.screen.ScreenManager;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.screens.DownloadingScreen;

/**
 * Task that executes when message that is to be downloaded
 * from the server, is not downloaded successfully.
 */
final class DownloadFailureTask implements Runnable {
	private final MessageEventListener owner;
	private final Message message;
	private final int errorType;
	
	DownloadFailureTask(MessageEventListener owner, Message message, int errorType) {		
		this.owner = owner;
	    this.message = message;
	    this.errorType = errorType;
	}
	
	public void run() {
        if ((ScreenManager.getInstance().getCurrentScreen() instanceof DownloadingScreen) && (message.getType() == 1)) {        
            // The replacement screen is created before the old view is closed, and the error
            // dialog is shown on this new screen, not the old one.
            PresenterView view = new ConversationScreen(ConversationPresenter.getConversationFor(MessageEventListener.getPresenter(owner)), true);            
            ConversationPresenter.getView(MessageEventListener.getPresenter(owner)).close();
            String title = null;
            // From here on this local shadows the message field, which is only read in the guard
            // above.
            String message = null;
            // Maps the error type to a pair of string keys; for example, 2 gives NO_SERVICE and
            // NO_SERVICE_TEXT. Any other value leaves both null, and the dialog then gets a null
            // title and text.
            switch (errorType) {
                case 1:         
                    title = ConversationPresenter.getStrings(MessageEventListener.getPresenter(owner)).getString("NO_CONNECTIVITY");
                    message = ConversationPresenter.getStrings(MessageEventListener.getPresenter(owner)).getString("NO_INTERNET_CONNECTION");
                    break;
                case 2:
                    title = ConversationPresenter.getStrings(MessageEventListener.getPresenter(owner)).getString("NO_SERVICE");
                    message = ConversationPresenter.getStrings(MessageEventListener.getPresenter(owner)).getString("NO_SERVICE_TEXT");
                    break;
                case 3:
                    title = ConversationPresenter.getStrings(MessageEventListener.getPresenter(owner)).getString("UNAVAILABLE_MESSAGE");
                    message = ConversationPresenter.getStrings(MessageEventListener.getPresenter(owner)).getString("MESSAGE_IS_NOT_AVAILABLE");
                    break; 
            }                  
 
            view.showErrorDialog(title, message);
        }   
	}
}
