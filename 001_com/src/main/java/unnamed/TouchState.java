/*
 * Runs each scheduled Runnable once after a delay on one Timer, and returns the task so it can be
 * cancelled.
 */
package unnamed;

import java.util.Timer;

public final class TouchState {

	private Timer timer;

	public TouchState() {
		this.timer = new Timer();
	}


	public final RunnableTask schedule(Runnable commit, long delay) {
		OneShotTask t = new OneShotTask(commit);
		timer.schedule(t, delay);
		return t;
	}
}
