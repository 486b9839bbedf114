/*
 * Stand-in for the phone's com.nokia.mid.ui.frameanimator.FrameAnimatorListener (Nokia UI API):
 * receives the frames of a FrameAnimator: the position, the step length, the step in x and y, and
 * whether it is the last frame.
 */
package com.nokia.mid.ui.frameanimator;

public interface FrameAnimatorListener {
	void animate(FrameAnimator animator, int x, int y, short delta, short deltaX, short deltaY, boolean lastFrame);
}
