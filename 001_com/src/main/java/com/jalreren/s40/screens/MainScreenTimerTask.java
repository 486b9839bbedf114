/*
 * Fired once by the timer that showMainScreen sets; if no nid thread is running and the stored nid
 * is still "0", it calls handleNidTimeout.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.util.AppContext;

import java.util.TimerTask;

final class MainScreenTimerTask extends TimerTask {
	MainScreenTimerTask(DetailsScreen screen) {
	}

	public void run() {
		final AppContext ctx = AppContext.getInstance();
		if (!ctx.isNidThreadRunning() && "0".equals(ViberSettings.getInstance().getNid())) {
			ctx.handleNidTimeout();
		} 
	}
}
