package com.jalreren.s40.chat;

import java.util.TimerTask;

final class IdleTimerTask extends TimerTask {

    private final ConversationScreen editor;

    /**
     * Creates a new idle timer task for the given screen.
     * 
     * @param screen the owning screen
     */
    IdleTimerTask(ConversationScreen screen) {
        editor = screen;
    }

    /**
     * Runs from the timer. Any start time in the past resets it to 0 and clears the busy state.
     */
    public final void run() {
        if (System.currentTimeMillis() - editor.startTime > 0) {
            editor.startTime = 0;
            ConversationScreen.getController(editor).setReplying(false);
        }
    }

}
