/*
 * Stand-in for the phone's com.nokia.mid.ui.frameanimator.FrameAnimator (Nokia UI API): the
 * phone's kinetic scrolling. kineticScroll moves a point from the registered position, starting at
 * the given speed (pixels per second) in the given direction (0 vertical, 1 horizontal, 2 along the
 * angle, radians as GestureEvent.getFlickDirection gives it) and slowing down by the friction (0
 * low, 1 medium, 2 high); each frame (about 30 a second, on the lcdui thread) goes to the listener.
 */
package com.nokia.mid.ui.frameanimator;

import java.util.Timer;
import java.util.TimerTask;

import com.nokia.mid.ui.OverlayDisplay;

public class FrameAnimator {

	/**
	 * The phone sets the frame rate from maxFps in register; here frames always come about every
	 * 33 ms.
	 */
	private static final int FRAME_MS = 33;

	private FrameAnimatorListener listener;
	private int x, y;
	private Timer timer;

	public FrameAnimator() {
	}

	/**
	 * maxFps and maxPps are ignored in this stub, unlike the phone, which uses them to cap the
	 * frame rate and speed.
	 */
	public boolean register(int x, int y, short maxFps, short maxPps, FrameAnimatorListener listener) {
		this.x = x;
		this.y = y;
		this.listener = listener;
		return true;
	}

	public synchronized void unregister() {
		stop();
		listener = null;
	}

	public boolean isRegistered() {
		return listener != null;
	}

	private synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public synchronized void kineticScroll(int speed, int direction, int friction, float angle) {
		stop();
		final double keep = friction == 0 ? 0.95 : friction == 1 ? 0.9 : 0.8;
		final double ux = direction == 0 ? 0 : direction == 1 ? (Math.cos(angle) < 0 ? -1 : 1) : Math.cos(angle);
		final double uy = direction == 1 ? 0 : direction == 0 ? (Math.sin(angle) < 0 ? -1 : 1) : Math.sin(angle);
		final Timer t = new Timer();
		timer = t;
		t.schedule(new TimerTask() {
			double v = Math.abs(speed);
			double fx = x, fy = y;

			public void run() {
				final FrameAnimatorListener l = listener;
				if (l == null) {
					t.cancel();
					return;
				}
				double step = v * FRAME_MS / 1000;
				v *= keep;
				final boolean last = v < 20;
				final int ox = x, oy = y;
				fx += ux * step;
				fy += uy * step;
				x = (int) fx;
				y = (int) fy;
				final int nx = x, ny = y;
				if (last) {
					t.cancel();
				}
				OverlayDisplay.post(new Runnable() {
					public void run() {
						l.animate(FrameAnimator.this, nx, ny, (short) Math.sqrt((nx - ox) * (nx - ox) + (ny - oy) * (ny - oy)),
								(short) (nx - ox), (short) (ny - oy), last);
					}
				});
			}
		}, FRAME_MS, FRAME_MS);
	}
}
