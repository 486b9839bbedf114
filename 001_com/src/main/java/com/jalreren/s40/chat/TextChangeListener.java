/*
 * Drives the controller's replying flag from typing in the conversation input. Each event reads
 * the inline input item, or the input screen when there is none, and checks the time since
 * startTime and the text length stored by the previous event as the scroll offset. It then either
 * clears replying and replaces the timer, or restarts startTime and schedules a load.
 */
package com.jalreren.s40.chat;

import com.ui.listeners.Event;
import com.b.a.textfield.NativeTextField;

import java.util.Timer;

final class TextChangeListener implements Event {

    private final ConversationScreen editor;

    /**
     * Creates a new text change listener for the specified conversation screen.
     * 
     * @param screen the owning screen
     */
    TextChangeListener(ConversationScreen screen) {
        editor = screen;
    }

    public final void notifyEvent(int arg0, int arg1) {
        NativeTextField tf;
        if (ConversationScreen.getInputItem(editor) != null) {
            tf = ConversationScreen.getInputItem(editor);
        } else {
            tf = ConversationScreen.getInputScreen(editor);
        }
        // Text was just emptied: length 0, caret at 0, a non-zero length stored by the last event,
        // and more than 50 ms since startTime.
        if (tf.getText().length() <= 0 && System.currentTimeMillis() - editor.startTime > 50 && tf.getCaretPosition() == 0 && ConversationScreen.getScrollOffset(editor) > 0) {
            ConversationScreen.getController(editor).setReplying(false);
            editor.startTime = 0;
            editor.timer.cancel();

            // A cancelled java.util.Timer cannot schedule again, so a fresh one is created for
            // later use.
            editor.timer = new Timer();
        } else {
            long elapsed = (System.currentTimeMillis() - editor.startTime);
            // More than 6000 ms since the last restart, for example startTime 1000 and now 8000
            // gives 7000, so replying is set again when text input is active.
            if (elapsed > 6000L) {
                if (tf.getText().length() <= 0 && System.currentTimeMillis() - editor.startTime > 50 && tf.getCaretPosition() == 0 && ConversationScreen.getScrollOffset(editor) > 0) {
                    ConversationScreen.getController(editor).setReplying(false);
                    editor.startTime = System.currentTimeMillis();
                    editor.timer.cancel();
                    editor.timer = new Timer();
                } else {
                    editor.startTime = System.currentTimeMillis();
                    editor.timer.cancel();
                    editor.scheduleLoad();
                    if (editor.textInputActive) {
                        ConversationScreen.getController(editor).setReplying(true);
                    }
                }
            } else {
                editor.startTime = System.currentTimeMillis();
                editor.timer.cancel();
                editor.scheduleLoad();
            }
        }
        // Stores the current length so the next event can tell whether the text was non-empty
        // before.
        ConversationScreen.setScrollOffset(editor, tf.getText().length());
    }

}
