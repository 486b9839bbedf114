/*
 * Timer task that dispatches a pointer event to a screen only if ScreenManager's delayed dispatch
 * is still pending and its full delay has passed. It runs once and then cancels itself.
 */
package com.ui.screen;

import com.b.a.textfield.ScreenCanvas;

import java.util.TimerTask;

final class DelayedShowTask extends TimerTask {
	private final ScreenCanvas target;
	private final int argX;
	private final int argY;

	DelayedShowTask(ScreenCanvas c, int x, int y) {
		this.target = c;
		this.argX = x;
		this.argY = y;
	}

	public final void run() {
		long now = System.currentTimeMillis();
		// showScreen, showAlert and cancellation clear this flag, so a superseded dispatch is
		// dropped here.
		if (ScreenManager.isScheduled()) {
			long delta = now - ScreenManager.getScheduledAt();
			if (ScreenManager.getDelayMillis() <= delta) {
				ScreenManager.clearPending(false);
				target.dispatchPointer(argX, argY);
			}
		}
		cancel();
	}
}
