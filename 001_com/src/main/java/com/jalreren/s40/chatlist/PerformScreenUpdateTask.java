package com.jalreren.s40.chatlist;

/**
 * Runs a later pass for updates queued during the previous one.
 */
final class PerformScreenUpdateTask implements Runnable {
	private final MainScreenPresenter presenter;

	PerformScreenUpdateTask(MainScreenPresenter presenter) {
		this.presenter = presenter;
	}

	public final void run() {
		MainScreenPresenter.flushPendingUpdates(presenter);
	}
}
