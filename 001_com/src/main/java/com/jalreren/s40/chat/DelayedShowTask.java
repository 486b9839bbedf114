/*
 * Sleeps two seconds on the thread that runs it, then makes the native editor of the screen's
 * input item visible.
 */
package com.jalreren.s40.chat;

import com.b.a.textfield.NativeTextField;

final class DelayedShowTask implements Runnable {

    private final ConversationScreen screen;
    
    DelayedShowTask(final ConversationScreen owner) {
        this.screen = owner;
    }

    public final void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // After an interruption the trace is printed and the editor is shown early.
            e.printStackTrace();
        }
        NativeTextField textField = (NativeTextField) ConversationScreen.getInputItem(screen);
        textField.editor.setVisible(true);
    }
}
