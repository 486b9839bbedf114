/*
 * Runnable whose run does nothing; the constructor ignores its listener.
 */
package com.jalreren.s40.chatlist;

final class EmptyTask implements Runnable {
	EmptyTask(ConversationListener listener) {
	}

	public final void run() {
	}
}
