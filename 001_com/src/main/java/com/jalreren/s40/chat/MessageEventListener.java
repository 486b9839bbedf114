/*
 * Forwards history events to one conversation presenter. Each handler first checks, under the
 * presenter lock, whether the presenter is closed, and returns early if it is. Most message events
 * are then filtered by belongsToConversation and passed on as PresenterEvent objects. Work that
 * touches screens is queued through Viber.runSerially as tasks that reach back here through
 * getPresenter. A presenter mode of 1 changes how progress and sent events are handled and is
 * reset to 0 after one such event.
 */
package com.jalreren.s40.chat;

import com.ui.screen.ScreenManager;
import com.jalreren.s40.Viber;
import com.jalreren.s40.data.ContactLeaveNotification;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.ViberNotification;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.HistoryListener;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.PictureMessage;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.util.Utils;

/**
 * Listener of message-related events.
 */
final class MessageEventListener extends HistoryListener {
	private final ConversationPresenter presenter;
	
	MessageEventListener(ConversationPresenter presenter) {
		this.presenter = presenter;
	}
	
	public void onMessageAdded(Message message) {
        // Only the closed check is synchronized; the rest of the handler runs without holding the
        // lock.
        synchronized (ConversationPresenter.getLock(presenter)) {
            if (ConversationPresenter.isClosedFor(presenter)) {
                return;
            }
        }
        if (ConversationPresenter.belongsToConversation(presenter, message)) {
            ConversationPresenter.handleEvent(presenter, new PresenterEvent(2, message));
        }
    }

    /**
     * Returns true only when the message belongs here and the conversation screen is the current
     * screen; in that case the message is also marked read. A closed presenter or a message from
     * another conversation gives false.
     */
    public boolean onMessageRejected(Message message) {
        synchronized (ConversationPresenter.getLock(presenter)) {
            if (ConversationPresenter.isClosedFor(presenter)) {
                return false;
            }
        }
        if (ConversationPresenter.belongsToConversation(presenter, message)) {
            boolean active = false;
            // Participants are cleared unless the group type is 1, and the view is revalidated
            // while the screen lock is held.
            synchronized (ConversationPresenter.getView(presenter).getScreen()) {
                if (presenter.getConversation().getGroupType() != 1) {
                    presenter.participants.removeAllElements();
                }
                ConversationPresenter.getView(presenter).revalidateContent();
            }
            if (ScreenManager.getInstance().getCurrentScreen() == ConversationPresenter.getView(presenter)) {
                active = true;
                Utils.getSettings().markMessageRead(message);
            }
            ConversationPresenter.handleEvent(presenter, new PresenterEvent(0, message));
            return active;
        }
        return false;
    }

    public void onMessageUpdated(Message message) {
        synchronized (ConversationPresenter.getLock(presenter)) {
            if (ConversationPresenter.isClosedFor(presenter)) {
                return;
            }
        }
        if (ConversationPresenter.belongsToConversation(presenter, message)) {
            ConversationPresenter.handleEvent(presenter, new PresenterEvent(2, message));
        }
    }

    /**
     * For a matching message the state change is forwarded, and state 1 also queues the
     * no-connectivity alert. The result is whether the view's screen is active; any other message
     * gives false.
     */
    public boolean onMessageStateChanged(Message message, int state) {
        synchronized (ConversationPresenter.getLock(presenter)) {
            if (ConversationPresenter.isClosedFor(presenter)) {
                return false;
            }
        }
        if (ConversationPresenter.belongsToConversation(presenter, message)) {
            ConversationPresenter.handleEvent(presenter, new PresenterEvent(2, message));
            switch (state) {
                case 1:
                    Viber.runSerially(
                    	new NoConnectivityTask(this),
                        "onMessageUnsent",
                        "Unhandled Excpetion occured during showInfoDialog.",
                        presenter);
                    break;
                default:
                	break;
            }
            return ConversationPresenter.getView(presenter).isScreenActive();
        }
        return false;
    }
    
    public void onRecordReceived(ViberNotification record) {
    	synchronized (ConversationPresenter.getLock(presenter)) {
    		if (ConversationPresenter.isClosedFor(presenter)) {
    			return;
    		}
    	}
    	// Only record type 2 is handled, and only when its phone number equals this conversation's
    	// number. In that case the registration is cleared and checkIfUserHasViber runs.
    	if (record != null) {
    		// Any exception thrown here, including one from the cast, is caught and dropped, so
    		// the callback never passes it on.
    		try {
    			switch (record.getType()) {
    				case 2: { // CONTACT_LEAVE_NOTIFICATION
    					ConversationPresenter.logMessageFor(presenter, "onNotificationReceived(): CONTACT_LEAVE_NOTIFICATION");
    					if (ConversationPresenter.getConversationFor(presenter).getNumber().equals(((ContactLeaveNotification) record).getPhoneNumber())) {
    						ConversationPresenter.clearRegistered(presenter, false);
    						Utils.getSettings().getDraft(ConversationPresenter.getConversationFor(presenter).getNumber());
    						presenter.checkIfUserHasViber();
    					}
    					break;
    				}
    			}
    		} catch (Exception e) {
    			
    		}
    	}
    }    

    public void onMessageProgress(Message message, int status) {
        synchronized (ConversationPresenter.getLock(presenter)) {
            if (ConversationPresenter.isClosedFor(presenter)) {
                return;
            }
        }
        // In mode 1 the event only resets the mode to 0. Otherwise the status is passed as the
        // error type of a DownloadFailureTask.
        if (ConversationPresenter.getMode(presenter) == 1) {
            ConversationPresenter.resetMode(presenter, 0);
            return;
        }
        Viber.runSerially(new DownloadFailureTask(this, message, status), 
        	"onDownloadingFailed",
            "Unhandled Excpetion occured during onDownloadingFailed.",
            presenter);
    }

    public void onMessageSent(Message message) {
    	synchronized (ConversationPresenter.getLock(presenter)) {
    		if (ConversationPresenter.isClosedFor(presenter)) {
    			return;
    		}
    	}
    	// In mode 1 a message with both coordinates at zero is treated as a picture, cast to
    	// PictureMessage, and its image URL is sent; a message with a location is opened instead.
    	// The mode then returns to 0 and nothing else happens.
    	if (ConversationPresenter.getMode(presenter) == 1) {
    		if ((message.getLatitude() == 0.0F) && (message.getLongitude() == 0.0F)) {
    			presenter.sendPicture(((PictureMessage) message).getImageUrl());
    		} else {
    			presenter.openMessage(message, false);
    		}
    		ConversationPresenter.resetMode(presenter, 0);
    		return;
    	}
    	if (ConversationPresenter.belongsToConversation(presenter, message)) {
    		ConversationPresenter.handleEvent(presenter, new PresenterEvent(2, message));
    	}
    	// The completion task is queued even for messages outside this conversation; it acts only
    	// if a download screen is showing.
    	Viber.runSerially(new DownloadCompleteTask(this, message), 
    		"onDownloadingComplete", 
    		"Unhandled Excpetion occured during onDownloadingComplete.",
    		presenter);
    }

    public void onConnectionChanged(Conversation conversation, boolean connected) {
        synchronized (ConversationPresenter.getLock(presenter)) {
            if (ConversationPresenter.isClosedFor(presenter)) {
            	return;
            }
        }
        // Numbers are compared with isSameNumber rather than equals, and a null on either side
        // skips the update. Connected adds an empty-named participant, and disconnected removes
        // it.
        if ((conversation != null) && (ConversationPresenter.getConversationFor(presenter) != null)) {
	        if (ContactManager.isSameNumber(conversation.getNumber(), ConversationPresenter.getConversationFor(presenter).getNumber())) {
	        	synchronized (ConversationPresenter.getView(presenter).getScreen()) {
		            if (connected) {
		                presenter.addParticipant("");
		            } else {
		                presenter.removeParticipant("");
		            }
		            ConversationPresenter.getView(presenter).revalidateContent();
		        }
	        }
        }
    }

    public void onMessageDeleted(Message message) {
        synchronized (ConversationPresenter.getLock(presenter)) {
            if (ConversationPresenter.isClosedFor(presenter)) {
                return;
            }
        }
        if (ConversationPresenter.belongsToConversation(presenter, message)) {
            ConversationPresenter.handleEvent(presenter, new PresenterEvent(2, message));
        }
    }

    public void onNotificationAdded(Conversation conversation, GroupNotification gn) {
        synchronized (ConversationPresenter.getLock(presenter)) {
            if (ConversationPresenter.isClosedFor(presenter)) {
                return;
            }
        }
        // Group notification types map to events: type 0 gives event 7, type 1 gives event 5, and
        // type 2 gives event 6 only while the presenter has no participants. Other types are
        // ignored.
        if (conversation.equals(ConversationPresenter.getConversationFor(presenter))) {
            switch (gn.getType()) {
                case 0:
                    ConversationPresenter.handleEvent(presenter, new PresenterEvent(7, gn));
                    break;
                case 1:
                    ConversationPresenter.handleEvent(presenter, new PresenterEvent(5, gn));
                    break;
                case 2:
                    if (presenter.getParticipantCount() == 0) {
                        ConversationPresenter.handleEvent(presenter, new PresenterEvent(6, gn));
                    }
                    break;
            }
        }
    }

    public void onContactUpdated(Conversation conversation, String name, boolean flag) {
        synchronized (ConversationPresenter.getLock(presenter)) {
            if (ConversationPresenter.isClosedFor(presenter)) {
                return;
            }
        }
        if ((conversation != null) && (ConversationPresenter.getConversationFor(presenter) != null)) {
	        if (ContactManager.isSameNumber(conversation.getNumber(), ConversationPresenter.getConversationFor(presenter).getNumber())) {
	            synchronized (ConversationPresenter.getView(presenter).getScreen()) {
	                String title = null;
	                // The pending text becomes the name only when flag is set, and it then decides
	                // between add and remove. Flag true with name "Ann" adds "Ann", flag false
	                // removes "Ann", and flag true with a null name also removes.
	                if (flag) {
	                    title = name;    
	                }
	                ConversationPresenter.setPendingText(presenter, title);
	                if (ConversationPresenter.getPendingText(presenter) != null) {
	                    presenter.addParticipant(name);
	                } else {
	                    presenter.removeParticipant(name);
	                }
	                ConversationPresenter.getView(presenter).revalidateContent();
	            }
	        }
        }
    }

	/**
	 * Static accessor used by the tasks this listener creates.
	 */
	static ConversationPresenter getPresenter(MessageEventListener listener) {
		return listener.presenter;
	}
}
