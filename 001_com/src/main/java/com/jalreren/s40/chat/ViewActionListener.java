/*
 * Handles message field menu actions for the presenter, going by what each method does. Open
 * retries the message, and copy deletes it from the store and forwards an event. Delete sends a
 * prepared picture message, menu open shows a location, edit removes a field and its media files,
 * share forwards the message, and close starts adding a contact. Save and back restore the view's
 * commands.
 */
package com.jalreren.s40.chat;

import com.ui.screen.Logger;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.PictureMessage;
import com.jalreren.s40.screens.LocationScreen;
import com.jalreren.s40.bubble.MessageActionListener;
import com.jalreren.s40.bubble.MessageField;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.Utils;

/**
 * Listener of actions that are available in
 * the message field menu.
 */
final class ViewActionListener implements MessageActionListener {
	private final ConversationPresenter presenter;
	
	ViewActionListener(ConversationPresenter presenter) {
		this.presenter = presenter;
	}
	
	public void onOpen(MessageField view) {
		if (view != null) {
			ConversationPresenter.retryMessageFor(presenter, view.message);
		}
	}

	public void onCopy(MessageField view) {
		if (view != null) {
			Message message = view.message;
			// The message is removed from the settings store first; event type 2 then tells the
			// presenter to update its display.
			Utils.getSettings().deleteMessage(message);
			ConversationPresenter.handleEvent(presenter, new PresenterEvent(2, message));
		}
	}
	
	public void onDelete(MessageField view) {
		if (view != null) {
			Message message = view.message;
			// Only type 1 messages are passed on; null messages and other types are ignored.
			if ((message != null) && (message.getType() == 1)) {
            	ConversationPresenter.sendPreparedMessage(presenter, message, view);
			}
		}
	}

	public void onMenuOpen(Message message) {
		// Both coordinates must be nonzero, so a point with latitude 0 and any longitude gets no
		// location screen.
		if ((message != null) && (message.getLatitude() != 0.0F) && (message.getLongitude() != 0.0F)) {
			String from = null;
			// Direction 1 leaves the sender null; any other direction uses the conversation title
			// as the sender.
			if (1 != message.getDirection()) {
				from = presenter.getTitle();
			}
			new LocationScreen(from, message.getLatitude(), message.getLongitude(), ConversationPresenter.getView(presenter).getScreen(), message);
		}
	}
	
	public void onSave(MessageField field) {
	    try {
		  ConversationPresenter.getView(presenter).saveMessageField(field);
		  ConversationPresenter.getView(presenter).scrollToBottom();
		  ConversationPresenter.getView(presenter).restoreCommands(false);
	    }catch (NullPointerException e) {
	       Logger.log("Caught in CSP :"+ e);
	    }
	}

	public void onBack() {
	    try {
		  ConversationPresenter.getView(presenter).saveMessageField((MessageField) null);
		  ConversationPresenter.getView(presenter).restoreCommands(false);
	    } catch (NullPointerException e) {
           Logger.log("Caught in CSP :"+ e); 
	    }
	}

	public void onEdit(MessageField field) {
		ConversationPresenter.getView(presenter).removeMessageField(field);
		Message message = field.message;
		// For type 1 messages the image and thumbnail files are deleted before the store refreshes
		// the message; a null path is skipped.
		if (message.getType() == 1) {
			String imageUrl = ((PictureMessage) message).getImageUrl();
			if (imageUrl != null) {
				MediaContentHelper.deleteFile(imageUrl);
			}
			String thumbnailUrl = ((PictureMessage) message).getThumbnailUrl();
			if (thumbnailUrl != null) {
				MediaContentHelper.deleteFile(thumbnailUrl);
			}
		}
		Utils.getSettings().refreshMessage(field.message);
	}
	
	public void onShare(MessageField view) {
		presenter.showForwardMenu(view.message);
	}

	public void onClose() {
		ConversationPresenter.getView(presenter).startAddContact();
	}
}
