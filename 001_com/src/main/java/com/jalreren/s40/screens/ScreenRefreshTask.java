package com.jalreren.s40.screens;

import com.b.a.textfield.ScreenCanvas;

/**
 * Runs disableCategoryBar on the screen. The OptionsScreen constructor queues it through
 * Viber.runSerially.
 */
final class ScreenRefreshTask implements Runnable {
	private final OptionsScreen screen;

	ScreenRefreshTask(OptionsScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		((ScreenCanvas) this.screen).disableCategoryBar();
	}
}
