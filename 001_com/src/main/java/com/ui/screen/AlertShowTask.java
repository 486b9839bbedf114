/*
 * Shows an alert from the UI thread, where ScreenManager.showAlert queues it. Once the alert is
 * dismissed, the display returns to the current screen.
 */
package com.ui.screen;

import com.b.a.textfield.AlertScreen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

final class AlertShowTask implements Runnable {
	private final AlertScreen source;

	AlertShowTask(AlertScreen source) {
		this.source = source;
	}

	public final void run() {
		Display display = Display.getDisplay(MidletState.getMidlet());
		Alert alert = source.getAlert();
		ScreenManager.getInstance();
		display.setCurrent(alert, ScreenManager.getCurrentScreen());
	}
}
