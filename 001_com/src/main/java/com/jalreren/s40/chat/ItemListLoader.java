/*
 * Background task that adds messages to the view. It stops at once if the presenter is closed.
 * Otherwise it asks the settings store for messages relative to the view's oldest message, wraps
 * each one in a message field and hands all fields to the view in a single call.
 */
package com.jalreren.s40.chat;

import java.util.Vector;

import com.jalreren.s40.data.Message;
import com.jalreren.s40.bubble.MessageField;
import com.jalreren.s40.util.BackgroundTask;
import com.jalreren.s40.util.Utils;

/**
 * Task that loads and displays all messages 
 * that were added to conversation since the latest
 * message displayed on the view.
 */
final class ItemListLoader extends BackgroundTask {
    private final ConversationPresenter presenter;
    
    ItemListLoader(ConversationPresenter presenter, String threadName, String errorMessage, Object lock) {
    	super(threadName, errorMessage, lock);
    	this.presenter = presenter;
    }
    
    public void run() {
        Message[] elements;
        MessageField field;
        ConversationPresenter.roamingWarningShown = false;
        if (ConversationPresenter.isClosedFor(presenter)) {
            return;
        }
        // A null result means there is nothing to add, and the view is left untouched.
        elements = Utils.getSettings().getMessagesAfter(ConversationPresenter.getConversationFor(presenter), ConversationPresenter.getView(presenter).getOldestMessage());
        if (elements != null) {
            Vector messages;
            messages = new Vector();
            for (int i = 0; i < elements.length; ++i) {
                field = presenter.createMessageField(elements[i]);
                if (field != null) {
                    messages.addElement(field);
                }
            }
            // The array is sized from the kept fields, not from the input, so 5 messages with 2
            // null fields give an array of 3.
            MessageField[] fields = new MessageField[messages.size()];
            messages.copyInto(fields);
            ConversationPresenter.getView(presenter).addEarlierMessages(fields);
        }
        if (ConversationPresenter.roamingWarningShown) {
            ConversationPresenter.roamingWarningShown = false;
        }
    }
}
