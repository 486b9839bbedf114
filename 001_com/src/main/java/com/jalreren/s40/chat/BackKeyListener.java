/*
 * Reacts to actions on the conversation screen's banner label and ignores events from any other
 * source. With key 4 it unmutes the controller, restores focus and hides banner 4; any other key
 * asks the controller to add participants.
 */
package com.jalreren.s40.chat;

import com.ui.listeners.ActionListener;
import com.ui.screen.ActionEvent;
import com.b.a.textfield.ScreenCanvas;

final class BackKeyListener implements ActionListener {

    private final int key;

    private final ConversationScreen editor;

    /**
     * Create an action listener for the banner.
     * 
     * @param screen the owning screen
     * @param back the banner key handled by this listener
     */
    BackKeyListener(ConversationScreen screen, int back) {
        editor = screen;
        key = back;
    }

    public final void onAction(ActionEvent ae) {
        if (ae.getSource() == ConversationScreen.getBannerLabel(editor)) {
            if (key == 4) {
                ConversationScreen.getController(editor).setMuted(false);
                // Input focus wins when text input is active; otherwise the last message row gets
                // focus, but only if the list holds more than one child.
                if (editor.textInputActive == true) {
                    editor.focusInput();
                } else if (editor.messageList != null && editor.messageList.children.size() > 1) {
                    ((ScreenCanvas) editor).setFocusedItem(editor.messageList.getChild(editor.messageList.children.size() - 1));
                }
                editor.setGroupBanner(4, false);
            } else {
                ConversationScreen.getController(editor).addParticipants();
            }
        }
    }

}
