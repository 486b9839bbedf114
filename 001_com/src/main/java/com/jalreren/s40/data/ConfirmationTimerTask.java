/*
 * Periodic timer check that starts a ConfirmationThread to flush the owner's retry queue, but only
 * while the queue has entries and the event dispatcher reports a connection.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.util.Logger;

import java.util.TimerTask;

final class ConfirmationTimerTask extends TimerTask {

	private final DataManager owner;

	ConfirmationTimerTask(DataManager owner) {
		this.owner = owner;
	}

	public final void run() {
		// Holding the retry queue's monitor makes the check-and-start atomic across overlapping
		// runs, so a new thread is started only when none exists or the previous one has finished.
		synchronized (DataManager.getRetryQueue(owner)) {

			try {
				if (!DataManager.getRetryQueue(owner).isEmpty()
						&& DataManager.getEventDispatcher(owner).isConnected()) {

					if (DataManager.getSyncThread(owner) == null
							|| !DataManager.getSyncThread(owner).isAlive()) {
						DataManager.setSyncThread(owner, new ConfirmationThread(this));
						DataManager.getSyncThread(owner).start();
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

	/**
	 * Static accessor that ConfirmationThread uses to reach the DataManager whose queue it
	 * flushes.
	 */
	static DataManager getOwner(ConfirmationTimerTask task) {
		return task.owner;
	}
}
