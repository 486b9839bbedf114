/*
 * Opens a LocationScreen for the focused message with its coordinates, the message and the
 * conversation screen. Without a focused message or its message, the screen still opens with 0, 0
 * and a null message.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.data.Message;
import com.jalreren.s40.screens.LocationScreen;
import com.jalreren.s40.bubble.MessageField;

final class OpenItemTask implements Runnable {

    private final ConversationScreen editor;

    OpenItemTask(ConversationScreen conversation) {
        editor = conversation;
    }

    public final void run() {
        float latitude = 0;
        float longitude = 0;
        Message msg = null;
        String userNumber = null;
        if (ConversationScreen.getFocusedMessage(editor) != null) {
            MessageField bubble = ConversationScreen.getFocusedMessage(editor);
            msg = bubble.message;
            if (null != msg) {
                latitude = msg.getLatitude();
                longitude = msg.getLongitude();
                // Only messages whose direction is not 1 pass the controller's title as the user
                // number; others leave it null.
                if (1 != msg.getDirection()) {
                    userNumber = ConversationScreen.getController(editor).getTitle();
                }
            }
        }
        new LocationScreen(userNumber, latitude, longitude, editor, msg);
    }

}
