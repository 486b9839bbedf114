/*
 * Acts on one message through the screen's controller; a null message does nothing. Text messages
 * (type 0) with no location are sent again as text, and those with a location are opened. Picture
 * messages (type 1) are fetched when the image file is missing. If the file is there, they are
 * sent or opened by the same location rule. Other types, or a type that does not match the class,
 * are ignored.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.PictureMessage;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.util.MediaContentHelper;

final class ItemOpenTask implements Runnable {
 
    private final Message item;
    private final ConversationScreen screen;
    private final boolean animated;

    ItemOpenTask(final ConversationScreen owner, final Message item, final boolean animated) {
        this.screen = owner;
        this.item = item;
        this.animated = animated;
    }

    public final void run() {
        if (item == null) {
            return;
        }
        switch (item.getType()) {
            case 0:
                if (item instanceof TextMessage) {
                    // No location means both coordinates are exactly zero; a message at latitude 0
                    // and longitude 10 is opened instead.
                    if (item.getLatitude() == 0f && item.getLongitude() == 0f) {
                        ConversationScreen.getController(screen).sendText(((TextMessage) item).getText());
                    } else {
                        ConversationScreen.getController(screen).openMessage(item, animated);
                    }
                }
                break;
            case 1:
                if (item instanceof PictureMessage) {
                	
                    String imageUrl = ((PictureMessage) item).getImageUrl();
                    // A null URL is checked first, so the file check only sees real paths.
                    if (imageUrl == null || !MediaContentHelper.isFileExists(imageUrl)) {
                        // The controller mode is set before the fetch starts.
                        ConversationScreen.getController(screen).setMode(1);
                        ConversationScreen.getController(screen).fetch(item);
                    } else {
                        if (item.getLatitude() == 0f && item.getLongitude() == 0f) {
                            ConversationScreen.getController(screen).sendPicture(imageUrl);
                        } else {
                            ConversationScreen.getController(screen).openMessage(item, animated);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
