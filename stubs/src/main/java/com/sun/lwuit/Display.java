/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

import com.sun.lwuit.impl.VirtualKeyboardInterface;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The screen: init(midlet) puts one full-screen lcdui Canvas on the MIDlet's display and starts
 * the UI thread. That thread runs everything: callSerially jobs, key and pointer events from the
 * canvas (handed to the current form), and painting the current form into an image that the
 * canvas then shows. Key codes follow MicroEmulator and Nokia: -1 up, -2 down, -3 left, -4 right,
 * -5 fire, -6 and -7 the left and right soft keys, -8 clear; typed characters come as their codes.
 */
public class Display {
	public static final int GAME_UP = 1;
	public static final int GAME_LEFT = 2;
	public static final int GAME_RIGHT = 5;
	public static final int GAME_DOWN = 6;
	public static final int GAME_FIRE = 8;

	private static final Display INSTANCE = new Display();

	private MIDlet midlet;
	private UiCanvas canvas;
	private Thread edt;
	private final Vector queue = new Vector();
	private boolean paintPending;
	private boolean painting;
	private volatile Form current;
	private final Object bufferLock = new Object();
	private javax.microedition.lcdui.Image buffer;

	private Display() {
	}

	/** Binds the toolkit to the MIDlet (a MIDlet passed as Object) and shows its canvas. */
	public static void init(Object midlet) {
		INSTANCE.start((MIDlet) midlet);
	}

	public static Display getInstance() {
		return INSTANCE;
	}

	private synchronized void start(MIDlet m) {
		midlet = m;
		if (canvas == null) {
			canvas = new UiCanvas();
		}
		javax.microedition.lcdui.Display.getDisplay(m).setCurrent(canvas);
		if (edt == null) {
			edt = new Thread(new Runnable() {
				public void run() {
					runEvents(null);
				}
			}, "LWUIT-EDT");
			edt.start();
		}
		requestPaint();
	}

	boolean isEdt() {
		return Thread.currentThread() == edt;
	}

	/** Runs queued jobs and paints until the dialog is no longer blocking (forever for null). */
	void runEvents(Dialog until) {
		while (until == null || until.isBlocking()) {
			Runnable job = null;
			synchronized (queue) {
				if (queue.size() > 0) {
					job = (Runnable) queue.elementAt(0);
					queue.removeElementAt(0);
				} else if (!paintPending) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
						return;
					}
					continue;
				} else {
					paintPending = false;
				}
			}
			try {
				if (job != null) {
					job.run();
				} else {
					paintNow();
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/** Runs r later on the UI thread. */
	public void callSerially(Runnable r) {
		synchronized (queue) {
			queue.addElement(r);
			queue.notifyAll();
		}
	}

	/** Runs r on the UI thread and waits for it, at most timeout ms (0: no limit). */
	public void callSeriallyAndWait(final Runnable r, int timeout) {
		if (isEdt()) {
			r.run();
			return;
		}
		final boolean[] done = new boolean[1];
		callSerially(new Runnable() {
			public void run() {
				try {
					r.run();
				} finally {
					synchronized (done) {
						done[0] = true;
						done.notifyAll();
					}
				}
			}
		});
		long end = timeout > 0 ? System.currentTimeMillis() + timeout : Long.MAX_VALUE;
		synchronized (done) {
			while (!done[0]) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return;
				}
				try {
					done.wait(timeout > 0 ? left : 0);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	void requestPaint() {
		if (painting && isEdt()) {
			return;
		}
		synchronized (queue) {
			paintPending = true;
			queue.notifyAll();
		}
	}

	/** Shows an lcdui screen (a native editor) over the canvas; null shows the canvas again. */
	void showNative(javax.microedition.lcdui.Displayable d) {
		canvas.afterNative = d == null;
		javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(d == null ? canvas : d);
	}

	public Form getCurrent() {
		return current;
	}

	/** Makes f the current form (a dialog goes over the current one). */
	void setCurrent(final Form f) {
		if (isEdt()) {
			showNow(f);
			return;
		}
		if (!(f instanceof Dialog)) {
			current = f;
		}
		callSerially(new Runnable() {
			public void run() {
				showNow(f);
			}
		});
	}

	private void showNow(final Form f) {
		Form old = current;
		if (midlet != null && javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent() != canvas) {
			showNative(null); // a form shown after a native screen (e.g. the camera) takes the screen back
		}
		if (f instanceof Dialog) {
			Dialog d = (Dialog) f;
			d.shownNow(old == f ? d.previous : old);
		}
		current = f;
		f.layoutContainer();
		if (f.getFocused() == null) {
			Component c = f.nextFocusable(null, 1);
			if (c != null) {
				f.setFocused(c);
			}
		}
		f.onShow();
		requestPaint();
		callSerially(new Runnable() {
			public void run() {
				if (current == f) {
					f.onShowCompleted();
				}
			}
		});
	}

	void removeDialog(Dialog d) {
		if (current == d) {
			current = d.previous;
		} else {
			for (Form f = current; f instanceof Dialog; f = ((Dialog) f).previous) {
				if (((Dialog) f).previous == d) {
					((Dialog) f).previous = d.previous;
					break;
				}
			}
		}
		requestPaint();
	}

	private void paintNow() {
		Form f = current;
		if (f == null || canvas == null) {
			return;
		}
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		painting = true;
		try {
			synchronized (bufferLock) {
				if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
					buffer = javax.microedition.lcdui.Image.createImage(w, h);
					for (Form l = f; l != null; l = l instanceof Dialog ? ((Dialog) l).previous : null) {
						l.needsLayout = true;
					}
				}
				javax.microedition.lcdui.Graphics lg = buffer.getGraphics();
				lg.setColor(0xffffff);
				lg.fillRect(0, 0, w, h);
				paintForm(f, new Graphics(lg));
			}
		} finally {
			painting = false;
		}
		canvas.repaint();
	}

	private void paintForm(Form f, Graphics g) {
		if (f instanceof Dialog && ((Dialog) f).previous != null) {
			paintForm(((Dialog) f).previous, g);
		}
		if (f.needsLayout) {
			f.layoutContainer();
		}
		f.paintComponent(g);
		f.paintMenu(g);
	}

	public int getDisplayWidth() {
		return canvas != null ? canvas.getWidth() : 240;
	}

	public int getDisplayHeight() {
		return canvas != null ? canvas.getHeight() : 320;
	}

	public boolean isPortrait() {
		return getDisplayHeight() >= getDisplayWidth();
	}

	public boolean isTouchScreenDevice() {
		return canvas != null && canvas.hasPointerEvents();
	}

	/** UP, DOWN, LEFT, RIGHT or FIRE for the arrow and select keys, else 0. */
	public int getGameAction(int keyCode) {
		// The codes are fixed here. LWUIT instead takes the game action from the device's own key
		// mapping.
		switch (keyCode) {
		case -1:
			return GAME_UP;
		case -2:
			return GAME_DOWN;
		case -3:
			return GAME_LEFT;
		case -4:
			return GAME_RIGHT;
		case -5:
			return GAME_FIRE;
		default:
			return 0;
		}
	}

	public void exitApplication() {
		if (midlet != null) {
			midlet.notifyDestroyed();
		}
	}

	/** The phone's touch, soft key and keyboard settings: this renderer works one way only, so they change nothing. */
	public void setPureTouch(boolean pureTouch) {
	}

	public void setCommandBehavior(int commandBehavior) {
	}

	public void setThirdSoftButton(boolean thirdSoftButton) {
	}

	public void setDefaultVirtualKeyboard(VirtualKeyboardInterface keyboard) {
	}

	private static final int KEY_PRESSED = 0;
	private static final int KEY_RELEASED = 1;
	private static final int POINTER_PRESSED = 2;
	private static final int POINTER_RELEASED = 3;
	private static final int POINTER_DRAGGED = 4;

	/** Hands a canvas event to the current form on the UI thread. */
	private void post(final int type, final int a, final int b) {
		callSerially(new Runnable() {
			public void run() {
				Form f = current;
				if (f == null) {
					return;
				}
				if (type == KEY_PRESSED) {
					f.keyPressed(a);
				} else if (type == KEY_RELEASED) {
					f.keyReleased(a);
				} else if (type == POINTER_PRESSED) {
					f.pointerPressed(new int[] {a}, new int[] {b});
				} else if (type == POINTER_RELEASED) {
					f.pointerReleased(new int[] {a}, new int[] {b});
				} else if (type == POINTER_DRAGGED) {
					f.pointerDragged(a, b);
				}
			}
		});
	}

	/** The one lcdui screen: shows the painted image and passes input on. */
	private class UiCanvas extends javax.microedition.lcdui.Canvas {
		UiCanvas() {
			setFullScreenMode(true);
		}

		protected void paint(javax.microedition.lcdui.Graphics g) {
			synchronized (bufferLock) {
				if (buffer != null) {
					g.drawImage(buffer, 0, 0, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				}
			}
		}

		/** Back from a native editor: a key release before any press ends the press that closed it. */
		boolean afterNative;

		protected void keyPressed(int keyCode) {
			afterNative = false;
			post(KEY_PRESSED, keyCode, 0);
		}

		protected void keyReleased(int keyCode) {
			if (!afterNative) {
				post(KEY_RELEASED, keyCode, 0);
			}
		}

		protected void pointerPressed(int x, int y) {
			post(POINTER_PRESSED, x, y);
		}

		protected void pointerReleased(int x, int y) {
			post(POINTER_RELEASED, x, y);
		}

		protected void pointerDragged(int x, int y) {
			post(POINTER_DRAGGED, x, y);
		}

		protected void sizeChanged(int w, int h) {
			requestPaint();
		}

		protected void showNotify() {
			requestPaint();
		}
	}
}
