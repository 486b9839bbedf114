package unnamed;

import java.util.TimerTask;

/**
 * Timer task that runs its action at most once.
 */
public class RunnableTask extends TimerTask {
	private Runnable task;
	public RunnableTask(Runnable action) {
		super();
		this.task = action;
	}

	/**
	 * run and cancel lock the same object, so a cancel lands either before the action starts or
	 * after it finishes. Clearing task makes the action run at most once.
	 */
	public synchronized void run() {
		if (task != null) {
			task.run();
		}
		task = null;       
	}

	public synchronized boolean cancel() {
		if (task != null) {
			task = null;
			return super.cancel();
		}
		// Returns true without touching the timer when the action already ran or was cancelled.
		return true;
	}
}
