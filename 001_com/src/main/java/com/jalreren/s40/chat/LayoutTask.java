/*
 * When run, disables the category bar of the conversation screen.
 */
package com.jalreren.s40.chat;

final class LayoutTask implements Runnable {

    private final ConversationScreen screen;

    LayoutTask(final ConversationScreen owner) {
        this.screen = owner;
    }

    public final void run() {
        screen.disableCategoryBar();
    }
}
