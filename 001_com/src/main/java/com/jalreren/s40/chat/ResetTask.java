package com.jalreren.s40.chat;

import com.ui.screen.Logger;
import com.b.a.textfield.Component;

/**
 * Clears focus state when nothing is focused, and tears down the input field if it is the item
 * being reset.
 */
final class ResetTask implements Runnable {

    private final Component item;
    private final ConversationScreen screen;

    ResetTask(final ConversationScreen screen, final Component item) {
        this.screen = screen;
        this.item = item;
    }

    public final void run() {
        if (screen.getFocusedItem() == null) {
        	ConversationScreen.setFocusedMessage(screen, null);
            ConversationScreen.applyCommandState(screen, 0);
        }
        try {
            // Removing the input field restores the Back command, which is absent while text input
            // is active; its editor closes with it, which gives back the commands it replaced (the
            // focus change that removes it is this one, so the next one is not skipped).
            if (item == ConversationScreen.getInputScreen(screen)) {
                ConversationScreen.getInputScreen(screen).closeTextBox();
                ConversationScreen.setSuppressFocus(screen, false);
                ConversationScreen.getRootContainer(screen).removeChild(ConversationScreen.getInputScreen(screen));
                screen.textInputActive = false;
                ConversationScreen.setFocusedMessage(screen, null);
                ConversationScreen.applyCommandState(screen, 0);
                screen.addCommand(ConversationScreen.getBackCommand(screen));
            }
        } catch (NullPointerException e2) {
            Logger.log("Caught in CS :" + e2);
        }
        screen.updateTitle();
    }
}
