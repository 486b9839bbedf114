package com.jalreren.s40.chat;

import com.ui.listeners.ActionListener;
import com.ui.screen.ActionEvent;

/**
 * Listener for input clearance.
 * 
 */
final class ClearInputListener implements ActionListener {

    private final ConversationScreen editor;

    /**
     * Creates a new listener for the specified conversation screen.
     * 
     * @param screen the owning screen, which will be modified when the input is cleared
     */
    ClearInputListener(ConversationScreen screen) {
        editor = screen;
    }

    /**
     * Empties the draft, gives focus back to the input field, then redraws the input so the
     * cleared text shows.
     */
    public final void onAction(ActionEvent paramActionEvent) {
        editor.inputText = "";

        ConversationScreen.getInputItem(editor).editor.setFocus(true);
        editor.applyTextInput();
    }

}
