/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A form shown over the current one. show() and show(top, bottom, left, right, true) block the
 * caller until the dialog is disposed: on the UI thread by running the event loop meanwhile,
 * elsewhere by waiting. Choosing a command disposes the dialog and show returns that command.
 */
public class Dialog extends Form {
	Form previous;
	private boolean shown;
	private boolean blocking;
	private Command lastCommand;
	private long timeout;
	private Timer timer;
	private int top = -1;
	private int bottom;
	private int left;
	private int right;

	public Dialog() {
		this("");
	}

	public Dialog(String title) {
		setTitle(title);
		setWidth(Display.getInstance().getDisplayWidth()); // as wide as the screen until placed
		Style s = getUnselectedStyle();
		s.setBorder(Border.createLineBorder(1, 0x606060));
		s.setPadding(1, 1, 1, 1);
	}

	/** Shown at its preferred height in the middle of the screen; blocks until disposed. */
	public void show() {
		top = -1;
		showDialog(true);
	}

	/** Shown with the given space left free on each side of the screen. */
	public Command show(int top, int bottom, int left, int right, boolean modal) {
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
		return showDialog(modal);
	}

	private Command showDialog(boolean modal) {
		lastCommand = null;
		blocking = modal;
		Display d = Display.getInstance();
		d.setCurrent(this);
		if (timeout > 0) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					dispose();
				}
			}, timeout);
		}
		if (modal) {
			if (d.isEdt()) {
				d.runEvents(this);
			} else {
				synchronized (this) {
					while (blocking) {
						try {
							wait();
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			}
		}
		return lastCommand;
	}

	/** Disposes the dialog after the given time (milliseconds) once shown. */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/** Removes the dialog from the screen and lets a blocked show() return. */
	public void dispose() {
		Display d = Display.getInstance();
		if (!d.isEdt()) {
			d.callSerially(new Runnable() {
				public void run() {
					dispose();
				}
			});
			return;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (shown) {
			shown = false;
			d.removeDialog(this);
		}
		synchronized (this) {
			blocking = false;
			notifyAll();
		}
	}

	void shownNow(Form under) {
		shown = true;
		previous = under;
	}

	boolean isBlocking() {
		return blocking;
	}

	void commandChosen(Command cmd) {
		lastCommand = cmd;
		dispose();
	}

	void placeForm() {
		int dw = Display.getInstance().getDisplayWidth();
		int dh = Display.getInstance().getDisplayHeight();
		if (top >= 0) {
			setX(left);
			setY(top);
			setWidth(Math.max(0, dw - left - right));
			setHeight(Math.max(0, dh - top - bottom));
			return;
		}
		int w = dw - 16;
		setWidth(w);
		getContentPane().setWidth(w - padW());
		getTitleArea().setWidth(w - padW());
		int h = titleHeight() + getContentPane().getPreferredH() + getMenuBar().getPreferredH() + padH();
		h = Math.min(h, dh - 16);
		setX(8);
		setY((dh - h) / 2);
		setHeight(h);
	}
}
