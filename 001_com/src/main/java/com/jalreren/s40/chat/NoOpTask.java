/*
 * Does nothing when run; the constructor's screen argument is ignored.
 */
package com.jalreren.s40.chat;

final class NoOpTask implements Runnable {

    NoOpTask(final ConversationScreen ignored) {}

    public final void run() {}
}
