/*
 * Stand-in for the phone's com.nokia.mid.ui.gestures.GestureRegistrationManager (Nokia UI API):
 * where containers (here: Canvases) register gesture zones and their listener. The phone recognises
 * the gestures from touch input; here they are recognised from the emulator's pointer (mouse)
 * events on the current screen, watched through com.nokia.mid.ui.OverlayDisplay: pointer down is a
 * recognition start; moving more than a few pixels makes drags (one per move); pointer up is a
 * tap (no drag before) or a drop, followed by a flick when the last move was fast, then a
 * recognition end. Each event goes, on the lcdui thread after the Canvas's own pointer event, to
 * the container's listener with the last registered zone that wants that type.
 */
package com.nokia.mid.ui.gestures;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import com.nokia.mid.ui.OverlayDisplay;

public class GestureRegistrationManager {

	/**
	 * No long-press gesture is recognised in this stub, unlike the phone.
	 */
	private static final int TAP = 1, DRAG = 4, DROP = 8, FLICK = 16, START = 0x4000, END = 0x8000;
	/** Moves up to this many pixels from the press still make a tap. */
	private static final int SLOP = 5;
	/** Slower releases (pixels per second) make no flick. */
	private static final int FLICK_MIN_SPEED = 300;

	private static final Hashtable zones = new Hashtable();
	private static final Hashtable listeners = new Hashtable();

	private static int pressX, pressY, lastX, lastY, moveX, moveY;
	private static long lastTime, moveTime;
	private static boolean dragging;

	private static final OverlayDisplay.Layer watcher = new OverlayDisplay.Layer() {
		public void paint(Graphics g, Displayable current, int w, int h) {
		}

		public boolean pointer(int type, int x, int y, Displayable current, int w, int h) {
			recognise(type, x, y, current);
			return false;
		}

		public boolean key(int type, int keyCode, Displayable current) {
			return false;
		}
	};

	/**
	 * Any object is taken as container and true is always returned here; the Nokia API accepts
	 * only a Canvas or CustomItem and throws IllegalArgumentException for others.
	 */
	public static boolean register(Object container, GestureInteractiveZone zone) {
		OverlayDisplay.addWatcher(watcher);
		synchronized (zones) {
			Vector v = (Vector) zones.get(container);
			if (v == null) {
				v = new Vector();
				zones.put(container, v);
			}
			v.addElement(zone);
		}
		return true;
	}

	public static void unregister(Object container, GestureInteractiveZone zone) {
		synchronized (zones) {
			Vector v = (Vector) zones.get(container);
			if (v != null) {
				v.removeElement(zone);
			}
		}
	}

	public static void setListener(Object container, GestureListener listener) {
		listeners.put(container, listener);
	}

	private static void recognise(int type, int x, int y, Object container) {
		long now = System.currentTimeMillis();
		if (type == OverlayDisplay.PRESSED) {
			pressX = lastX = x;
			pressY = lastY = y;
			lastTime = now;
			dragging = false;
			send(container, START, x, y, 0, 0, 0, 0);
		} else if (type == OverlayDisplay.DRAGGED) {
			if (!dragging && Math.abs(x - pressX) <= SLOP && Math.abs(y - pressY) <= SLOP) {
				return;
			}
			dragging = true;
			send(container, DRAG, lastX, lastY, x - lastX, y - lastY, 0, 0);
			moveX = x - lastX;
			moveY = y - lastY;
			moveTime = now - lastTime;
			lastX = x;
			lastY = y;
			lastTime = now;
		} else {
			if (!dragging) {
				send(container, TAP, pressX, pressY, 0, 0, 0, 0);
			} else {
				send(container, DROP, lastX, lastY, x - lastX, y - lastY, 0, 0);
				// the last move, if it ended just now, sets the flick
				int speed = now - lastTime < 100 && moveTime > 0
						? (int) (Math.sqrt(moveX * moveX + moveY * moveY) * 1000 / moveTime) : 0;
				if (speed >= FLICK_MIN_SPEED) {
					send(container, FLICK, x, y, 0, 0, speed, (float) Math.atan2(moveY, moveX));
				}
			}
			send(container, END, x, y, 0, 0, 0, 0);
		}
	}

	private static void send(final Object container, final int type, final int startX, final int startY,
			final int dx, final int dy, final int speed, final float direction) {
		final GestureListener listener = (GestureListener) listeners.get(container);
		GestureInteractiveZone zone = null;
		synchronized (zones) {
			Vector v = (Vector) zones.get(container);
			for (int i = v == null ? -1 : v.size() - 1; zone == null && i >= 0; i--) {
				GestureInteractiveZone z = (GestureInteractiveZone) v.elementAt(i);
				if ((z.gestures & type) != 0) {
					zone = z;
				}
			}
		}
		if (listener == null || zone == null) {
			return;
		}
		final GestureInteractiveZone target = zone;
		final GestureEvent event = new GestureEvent() {
			public int getType() {
				return type;
			}

			public int getStartX() {
				return startX;
			}

			public int getStartY() {
				return startY;
			}

			public int getDragDistanceX() {
				return dx;
			}

			public int getDragDistanceY() {
				return dy;
			}

			public int getFlickSpeed() {
				return speed;
			}

			public float getFlickDirection() {
				return direction;
			}

			public int getPinchDistanceChange() {
				return 0;
			}
		};
		OverlayDisplay.post(new Runnable() {
			public void run() {
				listener.gestureAction(container, target, event);
			}
		});
	}
}
