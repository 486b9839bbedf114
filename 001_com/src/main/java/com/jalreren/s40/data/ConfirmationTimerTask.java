package com.jalreren.s40.data;

import com.jalreren.s40.util.Logger;

import java.util.TimerTask;

final class ConfirmationTimerTask extends TimerTask {

	private final DataManager owner;

	ConfirmationTimerTask(DataManager owner) {
		this.owner = owner;
	}

	/**
	 * Starts a confirmation thread only if the retry queue has items, the dispatcher is ready and
	 * no earlier thread is still alive, so at most one runs at a time.
	 */
	public final void run() {
		synchronized (owner.getRetryQueue()) {

			try {
				if (!owner.getRetryQueue().isEmpty()
						&& owner.getEventDispatcher().isReady()) {

					if (owner.getSyncThread() == null
							|| !owner.getSyncThread().isAlive()) {
						owner.setSyncThread(new ConfirmationThread(this));
						owner.getSyncThread().start();
					}
				}
			} catch (Throwable t) {
				throw new RuntimeException(
						Logger.describeError(
								t,
								"ViberDataManager",
								"ViberDataManager() constructor",
								"Unhandled Excpetion occured during Timer schedule."));
			}
		}
	}

	static DataManager getOwner(ConfirmationTimerTask task) {
		return task.owner;
	}
}
