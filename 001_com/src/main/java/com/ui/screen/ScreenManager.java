/*
 * Static hub for display work: shows screens and alerts, queues work on the UI thread through the
 * app MIDlet's display, reads screen size and orientation, and runs one delayed pointer dispatch.
 * scheduleDelayedShow starts a timer whose DelayedShowTask fires after delayMillis only if the
 * scheduled flag is still set. showScreen, showAlert, cancelScheduled and stopScheduled clear that
 * flag, which drops the pending dispatch.
 */
package com.ui.screen;

import com.b.a.textfield.AlertScreen;
import com.b.a.textfield.Component;
import com.b.a.textfield.ScreenCanvas;
import com.nokia.mid.ui.orientation.Orientation;
import com.jalreren.s40.Viber;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public final class ScreenManager {

	private static ScreenManager instance = null;

	private static Timer timer;
	private static boolean scheduled;
	private static long scheduledAt;
	/**
	 * 800 ms by default; DelayedShowTask also compares the elapsed time against it before
	 * dispatching.
	 */
	private static int delayMillis = 800;

	public static ScreenManager getInstance() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public final boolean supportsPointerEvents() {
		// Builds a throwaway canvas only to ask the handset whether pointer events exist.
		Canvas t = new PointerCanvas(this);
		return t.hasPointerEvents();
	}

	public static boolean isLandscape() {
		return Orientation.getDisplayOrientation() == 1
				|| Orientation.getDisplayOrientation() == 3;
	}

	public static void runOnUiThread(Runnable taget) {
		// callSerially runs the task later on the UI event thread, so the caller does not wait for
		// it.
		Display.getDisplay(Viber.getInstance()).callSerially(taget);
	}

	public static void exitApp() {
		((MIDlet) Viber.getInstance()).notifyDestroyed();
	}

	/**
	 * 
	 * @return screen width
	 */
	public static int getScreenWidth() {
		// The width of an empty Form is used as the usable screen width.
		Form temp = new Form("");
		return temp.getWidth();
	}

	/**
	 * 
	 * @return screen height
	 */
	public static int getScreenHeight() {
		Form temp = new Form("");
		return temp.getHeight();
	}

	/**
	 * 
	 * @return display of the given MIDlet
	 */
	public static Display getDisplay(MIDlet midlet) {
		return Display.getDisplay(midlet);
	}

	/**
	 * Returns current Screen in ScreenManager
	 */
	public static ScreenCanvas getCurrentScreen() {
		return MidletState.getCurrent();
	}

	/**
	 * Sets title for Component
	 */
	public static void setItemTitle(Component item, String title) {
		item.setText(title);
	}

	public static void setItemSubtitle(Component item, String title) {
		item.setSubtitle(title);
	}

	/**
	 * 
	 * @param x
	 *            Fired event X coordinate
	 * @param y
	 *            Fired event Y coordinate
	 */
	public static void scheduleDelayedShow(int x, int y) {
		final ScreenCanvas current = getInstance().getCurrentScreen();
		// Cancelling the old Timer drops any earlier pending dispatch, so at most one is pending.
		if (timer != null) {
			timer.cancel();
		}
		scheduled = true;
		scheduledAt = System.currentTimeMillis();
		timer = new Timer();
		timer.schedule(new DelayedShowTask(current, x, y),
				delayMillis);
	}

	/**
	 * Cancel scheduled task
	 */
	public static void cancelScheduled() {
		if (timer != null) {
			timer.cancel();
		}
		scheduled = false;
	}

	/**
	 * Stop delayed task scheduled
	 */
	public static void stopScheduled() {
		if (timer != null) {
			timer.cancel();
		}
		scheduled = false;
	}

	/**
	 * Makes the given screen current
	 * 
	 * @param toShow
	 *            screen to show
	 */
	public static void showScreen(ScreenCanvas toShow) {
		// Clearing the flag stops a pending DelayedShowTask from dispatching to the old screen.
		scheduled = false;
		MidletState.setCurrent(toShow);
		Display.getDisplay(MidletState.getMidlet()).setCurrent(toShow);
	}

	/**
	 * Show Alert screens
	 * 
	 * @param alert
	 */
	public static void showAlert(AlertScreen alert) {
		scheduled = false;
		ScreenCanvas current = getInstance().getCurrentScreen();
		// Focus on the current screen is reset before the alert is queued; with no current screen
		// this step is skipped.
		if (current != null) {
			current.resetFocus();
		}
		runOnUiThread(new AlertShowTask(alert));
	}

	/**
	 * Clears the pending flag; the argument is ignored and the result is always false.
	 */
	static boolean clearPending(boolean cancelled) {
		scheduled = false;
		return false;
	}
	
	static boolean isScheduled() {
		return scheduled;
	}

	static int getDelayMillis() {
		return delayMillis;
	}

	static long getScheduledAt() {
		return scheduledAt;
	}
}
