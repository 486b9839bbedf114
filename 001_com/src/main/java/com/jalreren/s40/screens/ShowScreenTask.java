/*
 * Queued by the DetailsScreen constructor; when run, it disables that screen's category bar.
 */
package com.jalreren.s40.screens;

final class ShowScreenTask implements Runnable {
	private final DetailsScreen	screen;

	ShowScreenTask(DetailsScreen screen) {
		this.screen = screen;
	}

	public void run() {
		screen.disableCategoryBar();
	}
}
