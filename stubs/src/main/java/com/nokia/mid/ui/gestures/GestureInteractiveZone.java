/*
 * Stand-in for the phone's com.nokia.mid.ui.gestures.GestureInteractiveZone (Nokia UI API): the
 * gesture types (bits, see GestureEvent) a container wants recognised. The zone covers the whole
 * container.
 */
package com.nokia.mid.ui.gestures;

public class GestureInteractiveZone {

	public static final int GESTURE_PINCH = 64;

	final int gestures;

	public GestureInteractiveZone(int gestures) {
		this.gestures = gestures;
	}
}
