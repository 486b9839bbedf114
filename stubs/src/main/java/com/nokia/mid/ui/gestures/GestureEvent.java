/*
 * Stand-in for the phone's com.nokia.mid.ui.gestures.GestureEvent (Nokia UI API): one recognised
 * gesture. Types: 1 tap, 4 drag, 8 drop, 16 flick, 64 pinch, 0x4000 recognition start (pointer
 * down), 0x8000 recognition end (pointer up).
 */
package com.nokia.mid.ui.gestures;

public interface GestureEvent {
	int getType();

	/** Where it happened: the press for tap and start, the previous point for drag and drop, the release for flick and end. */
	int getStartX();

	int getStartY();

	/** For drag and drop: the move since the previous drag event. */
	int getDragDistanceX();

	int getDragDistanceY();

	/** For flick: pixels per second. */
	int getFlickSpeed();

	/** For flick: the direction in radians, atan2 of the move in screen coordinates (y grows downwards). */
	float getFlickDirection();

	/** Pinch needs two fingers: never recognised from the emulator's one pointer. */
	int getPinchDistanceChange();
}
