/*
 * Part of the stand-in for the phone's UI extensions (com.nokia.mid.ui and its subpackages); not a
 * phone class. On the phone the category bar, popup lists and text editors are drawn by the system
 * over the app's screen, and touch input is turned into gestures by the system. On MicroEmulator
 * this class does that: it wraps the emulator's DisplayAccess of the running MIDlet (the emulator
 * paints the current screen and hands it key and pointer input through that object), paints the
 * layers over the screen, offers them the input first, passes on what no layer takes, and then
 * shows pointer input to the watchers (gesture recognition). Callbacks into the app go through
 * Display.callSerially, so they run on the lcdui event thread in order with the screen's events.
 */
package com.nokia.mid.ui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.DisplayableUI;

public final class OverlayDisplay implements DisplayAccess {

	/** Something drawn over the current screen, or watching its input. */
	public interface Layer {
		/** w, h: size of the current screen. */
		void paint(Graphics g, Displayable current, int w, int h);

		/** type PRESSED, DRAGGED or RELEASED; returns true when it takes the event. */
		boolean pointer(int type, int x, int y, Displayable current, int w, int h);

		/** type PRESSED, REPEATED or RELEASED; returns true when it takes the key. */
		boolean key(int type, int keyCode, Displayable current);
	}

	public static final int PRESSED = 0;
	public static final int DRAGGED = 1;
	public static final int RELEASED = 2;
	public static final int REPEATED = 3;

	/** Painted in order (the last on top) and asked for input from the top down. */
	private static final Vector layers = new Vector();
	private static final Vector watchers = new Vector();

	private final DisplayAccess screen;
	private boolean keyTaken;

	private OverlayDisplay(DisplayAccess screen) {
		this.screen = screen;
	}

	/** Puts the hook on the running MIDlet's display; null when no MIDlet runs or it has no display yet. */
	static synchronized OverlayDisplay get() {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		if (access == null) {
			return null;
		}
		DisplayAccess current = access.getDisplayAccess();
		if (current == null || current instanceof OverlayDisplay) {
			return (OverlayDisplay) current;
		}
		OverlayDisplay overlay = new OverlayDisplay(current);
		access.setDisplayAccess(overlay);
		return overlay;
	}

	static void addLayer(Layer layer) {
		if (!layers.contains(layer)) {
			layers.addElement(layer);
		}
		repaintScreen();
	}

	static void removeLayer(Layer layer) {
		layers.removeElement(layer);
		repaintScreen();
	}

	public static void addWatcher(Layer watcher) {
		get();
		if (!watchers.contains(watcher)) {
			watchers.addElement(watcher);
		}
	}

	static void repaintScreen() {
		OverlayDisplay overlay = get();
		if (overlay != null) {
			overlay.screen.repaint();
		}
	}

	/** Runs r on the lcdui event thread, or at once when no display runs. */
	public static void post(Runnable r) {
		OverlayDisplay overlay = get();
		if (overlay != null) {
			overlay.screen.getDisplay().callSerially(r);
		} else {
			r.run();
		}
	}

	/** The screen shown now, or null. */
	public static Displayable current() {
		OverlayDisplay overlay = get();
		return overlay == null ? null : overlay.screen.getCurrent();
	}

	private static Layer[] copy(Vector v) {
		synchronized (v) {
			Layer[] a = new Layer[v.size()];
			v.copyInto(a);
			return a;
		}
	}

	public void paint(Graphics g) {
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		screen.paint(g);
		Displayable d = screen.getCurrent();
		if (d == null) {
			return;
		}
		Layer[] a = copy(layers);
		for (int i = 0; i < a.length; i++) {
			g.setClip(cx, cy, cw, ch);
			try {
				a[i].paint(g, d, d.getWidth(), d.getHeight());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private void pointer(int type, int x, int y) {
		Displayable d = screen.getCurrent();
		Layer[] a = copy(layers);
		for (int i = a.length - 1; d != null && i >= 0; i--) {
			if (a[i].pointer(type, x, y, d, d.getWidth(), d.getHeight())) {
				return;
			}
		}
		if (type == PRESSED) {
			screen.pointerPressed(x, y);
		} else if (type == DRAGGED) {
			screen.pointerDragged(x, y);
		} else {
			screen.pointerReleased(x, y);
		}
		a = copy(watchers);
		for (int i = 0; d != null && i < a.length; i++) {
			a[i].pointer(type, x, y, d, d.getWidth(), d.getHeight());
		}
	}

	private boolean key(int type, int keyCode) {
		Displayable d = screen.getCurrent();
		Layer[] a = copy(layers);
		for (int i = a.length - 1; d != null && i >= 0; i--) {
			if (a[i].key(type, keyCode, d)) {
				return true;
			}
		}
		return false;
	}

	public void pointerPressed(int x, int y) {
		pointer(PRESSED, x, y);
	}

	public void pointerDragged(int x, int y) {
		pointer(DRAGGED, x, y);
	}

	public void pointerReleased(int x, int y) {
		pointer(RELEASED, x, y);
	}

	public void keyPressed(int keyCode) {
		keyTaken = key(PRESSED, keyCode);
		if (!keyTaken) {
			screen.keyPressed(keyCode);
		}
	}

	public void keyRepeated(int keyCode) {
		if (!key(REPEATED, keyCode)) {
			screen.keyRepeated(keyCode);
		}
	}

	public void keyReleased(int keyCode) {
		if (!keyTaken) {
			screen.keyReleased(keyCode);
		}
		keyTaken = false;
	}

	public void commandAction(Command c, Displayable d) {
		screen.commandAction(c, d);
	}

	public Display getDisplay() {
		return screen.getDisplay();
	}

	public boolean isFullScreenMode() {
		return screen.isFullScreenMode();
	}

	public void serviceRepaints() {
		screen.serviceRepaints();
	}

	public Displayable getCurrent() {
		return screen.getCurrent();
	}

	public DisplayableUI getCurrentUI() {
		return screen.getCurrentUI();
	}

	public void setCurrent(Displayable d) {
		screen.setCurrent(d);
	}

	public void sizeChanged() {
		screen.sizeChanged();
	}

	public void repaint() {
		screen.repaint();
	}

	public void clean() {
		screen.clean();
	}
}
