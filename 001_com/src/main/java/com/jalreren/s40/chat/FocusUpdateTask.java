/*
 * Updates the conversation screen after a focus change to the given component. The suppress flag
 * set by ConversationMenu.showEditor makes one run clear the flag and skip all updates. The input
 * screen, placeholders and group notices clear the focused message and set command state 0. A
 * message bubble sets a state from its type, then state 3 if its message status is 0.
 */
package com.jalreren.s40.chat;

import com.b.a.textfield.Component;
import com.b.a.textfield.NativeTextField;
import com.jalreren.s40.bubble.BubbleMessage;
import com.jalreren.s40.bubble.GroupNotificField;
import com.jalreren.s40.bubble.MessageField;

final class FocusUpdateTask implements Runnable {

    private final Component item;
    private final ConversationScreen screen;

    FocusUpdateTask(final ConversationScreen screen, final Component item) {
        this.screen = screen;
        this.item = item;
    }

    public final void run() {
        if (ConversationScreen.isSuppressFocus(screen)) {
            ConversationScreen.setSuppressFocus(screen, false);
            return;
        }

        if (item.equals(ConversationScreen.getInputScreen(screen)) || 
        		item instanceof PlaceholderItem || 
        		item instanceof GroupNotificField) {
        	ConversationScreen.setFocusedMessage(screen, null);
            ConversationScreen.applyCommandState(screen, 0);
            screen.updateTitle();
        }
        if (item instanceof MessageField) {
        	ConversationScreen.setFocusedMessage(screen, (MessageField) item);
        }
        // Bubbles also take focus away from the native editor, so the keys act on the bubble and
        // not on the editor.
        if (item instanceof BubbleMessage) {
            BubbleMessage sameBubble = (BubbleMessage) item;
            if (sameBubble.getMessageType() == 1) {
            	ConversationScreen.applyCommandState(screen, 1);
            } else if (sameBubble.getMessageType() == 0) {
            	ConversationScreen.applyCommandState(screen, 2);
            }
            // This check runs after the type check, so status 0 replaces state 1 or 2 with state
            // 3.
            if (sameBubble.message.getStatus() == 0) {
            	ConversationScreen.applyCommandState(screen, 3);
            }
            NativeTextField editor = (NativeTextField) ConversationScreen.getInputItem(screen);
            editor.editor.setFocus(false);
        }

    }
}
