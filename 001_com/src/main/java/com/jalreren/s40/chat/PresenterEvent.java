/*
 * Holds one event for the presenter: an integer type plus either a message or a group
 * notification, read through static accessors.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;

/**
 * Container of the event data related to messages
 * displayed in conversation.
 */
final class PresenterEvent {
    private int type;
    private Message message;
    private GroupNotification info;
    
    PresenterEvent(int type, Message message) {
        // Every field is first reset to -1 or null, so the payload this constructor does not take
        // stays null; a message event therefore always has a null notification.
        this.type = -1;
        this.message = null;
        this.info = null;    	
    	this.type = type;
        this.message = message;
    }
    
    PresenterEvent(int type, GroupNotification info) {
        this.type = -1;
        this.message = null;
        this.info = null;    	
    	this.type = type;
        this.info = info;
    }
    
    static int getType(PresenterEvent event) {
    	return event.type;
    }
    
    static Message getMessage(PresenterEvent event) {
    	return event.message;
    }
    
    static GroupNotification getInfo(PresenterEvent event) {
    	return event.info;
    }
}
