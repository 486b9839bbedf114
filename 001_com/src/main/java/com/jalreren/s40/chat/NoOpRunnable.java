/*
 * Runnable whose run does nothing; the constructor ignores its conversation argument.
 */
package com.jalreren.s40.chat;

final class NoOpRunnable implements Runnable {

    NoOpRunnable(ConversationScreen conversation) {
    }

    public final void run() {
    }

}
