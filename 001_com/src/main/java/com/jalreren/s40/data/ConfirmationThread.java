/*
 * Runs on its own thread to flush the owning DataManager's retry queue, reaching the owner through
 * the timer task that created it; any failure is logged and rethrown wrapped in a
 * RuntimeException.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.util.Logger;

final class ConfirmationThread extends Thread {
	private final ConfirmationTimerTask task;

	ConfirmationThread(ConfirmationTimerTask task) {
		this.task = task;
	}

	public final void run() {
		try {
			DataManager target = ConfirmationTimerTask.getOwner(task);
			DataManager.flushRetryQueue(target);
		} catch (Throwable t) {
			throw new RuntimeException(
					Logger.describeError(
							t,
							"ViberDataManager",
							"ViberDataManager() constructor",
							"Unhandled Excpetion occured during run confirmation thread."));
		}
	}

}
