package com.jalreren.s40.chatlist;

/**
 * Runs one pass of queued screen updates.
 */
final class UpdateScreenTask implements Runnable {
	private final MainScreenPresenter presenter;

	UpdateScreenTask(MainScreenPresenter presenter) {
		this.presenter = presenter;
	}

	public final void run() {
		MainScreenPresenter.flushPendingUpdates(this.presenter);
	}
}
