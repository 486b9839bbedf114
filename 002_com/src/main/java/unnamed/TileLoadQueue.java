/*
 * Holds pending tile jobs in a stack and runs a pool of worker threads, backed by a tile cache,
 * that take jobs from it. The worker array is static, so building a new queue stops the previous
 * queue's workers before starting its own. enqueue does not wake the workers; notifyWorkers does,
 * once startLoading has set running.
 */
package unnamed;

import java.util.Stack;

public final class TileLoadQueue {
	TileCache cache;
	final Stack pendingJobs;
	boolean running;
	final ResponseCallback listener;
	static TileLoadWorker[] workers;

	public TileLoadQueue(ResponseCallback listener, int cacheFactor, int workerCount) {
		this.listener = listener;
		this.running = false;
		this.cache = new TileCache(Services.getDefaultThreads() * cacheFactor, cacheFactor);
		this.pendingJobs = new Stack();

		if (workers != null) {
			for (int i = 0; i < workers.length; ++i) {
				workers[i].stopWorker();
				workers[i] = null;
			}
		}

		workers = new TileLoadWorker[workerCount];

		for (int i = 0; i < workers.length; ++i) {
			workers[i] = new TileLoadWorker(this, this.cache, i);
			workers[i].start();
		}
	}

	public final void startLoading() {
		this.running = true;
		this.notifyWorkers();
	}

	/**
	 * Wakes waiting workers only once loading has started; otherwise it does nothing.
	 */
	public final void notifyWorkers() {
		if (!this.running) {
			return;
		}
		this.pendingJobs.size();
		synchronized(this.pendingJobs) {
			this.pendingJobs.notifyAll();
		}
	}

	final TileJob takeNextJob() throws InterruptedException {
		TileJob[] jobs;
		TileJob found;
		synchronized(this.pendingJobs) {
			jobs = new TileJob[this.pendingJobs.size()];
			this.pendingJobs.copyInto(jobs);
			found = null;
		}

		// prefer a job whose tile is already cached
		for (int i = 0; i < jobs.length; ++i) {
			if (null != this.cache.getTile(jobs[i])) {
				found = jobs[i];
			}
		}

		synchronized (this.pendingJobs) {
			// Checked again under the lock because another worker may have taken the job after the
			// snapshot; without a cached match, the most recently enqueued job is popped.
			if (found != null && this.pendingJobs.contains(found)) {
				this.pendingJobs.removeElement(found);
			} else if (!this.pendingJobs.isEmpty()) {
				found = (TileJob) this.pendingJobs.pop();
			} else {
				found = null;
			}
		}
		return found;
	}

	public final void enqueue(TileJob job) {
		this.pendingJobs.size();
		synchronized(this.pendingJobs) {
			this.pendingJobs.addElement(job);
		}
	}
}
