/*
 * Worker thread that takes tile jobs from a TileLoadQueue and serves them from the cache or the
 * provider. It caches fresh data when the provider's validity period is positive and passes the
 * result to the queue's listener. It loops until stopWorker clears running; an interrupt only cuts
 * short the current wait or job.
 */
package unnamed;

final class TileLoadWorker extends Thread {
	private final TileCache cache;
	private final int index;
	private TileLoadQueue queue;
	private boolean running;

	TileLoadWorker(TileLoadQueue queue, TileCache cache, int index) {
		this.queue = queue;
		this.cache = cache;
		this.index = index;
		this.running = true;
	}

	public final void stopWorker() {
		this.running = false;
		this.interrupt();
	}

	public final void run() {
		while (true) {
			if (!this.running) {
				return;
			}

			TileJob job = null;

			try {
				do {
					TileLoadQueue queue;
					synchronized ((queue = this.queue).pendingJobs) {
						if (queue.pendingJobs.isEmpty()) {
							queue.pendingJobs.wait();
						}
					}

					// Unless memory is large, only worker 0 takes jobs; the others pass the
					// wake-up on and sleep 5 s, over and over.
					if (this.index != 0 && !Services.hasLargeMemory()) {
						this.queue.notifyWorkers();
						Thread.sleep(5000L);
					} else {
						queue = this.queue;
						job = null;
						if (!queue.pendingJobs.isEmpty()) {
							job = queue.takeNextJob();
						}
					}
				} while (job == null);

				boolean cacheable = job.provider.getValidityPeriod() > 0L;
				byte[] data = null;
				if (cacheable) {
					data = this.cache.getTile(job);
				}

				if (data == null) {
					// this is where resource is loaded
					data = job.provider.get(job.zoom, job.column, job.row);
					if (cacheable) {
						// this is where resource load is cached
						try {
							if (false) {
								throw new InterruptedException();
							}
							TileCache tileCache = this.cache;
							long validityPeriod = job.provider.getValidityPeriod();
							// The new entry expires one validity period from now. It goes into the
							// disk write queue when a disk cache exists and into memory after an
							// eviction pass.
							long expiresAt = System.currentTimeMillis() + validityPeriod;
							CacheEntry entry = new CacheEntry(expiresAt, TileCache.buildKey(job), job.zoom, job.column, job.row, data);
							entry.recordHit();
							if (tileCache.disk != null) {
								DiskCache disk = tileCache.disk;
								DiskCache.queueWrite(entry);
							}

							tileCache.memory.evict(false);
							tileCache.memory.put(entry);
						} catch (InterruptedException interruptedException) {
						}
					}
				}

				this.queue.listener.onResponse(job, data);
			} catch (InterruptedException e) {
			} catch (Throwable e) {
				TileLoadQueue queue = this.queue;
				queue.pendingJobs.setSize(0);
				if (queue.running) {
					queue.running = false;
					queue.listener.onError(e);
				}
			}
		}
	}

	final void interruptWork() {
		this.interrupt();
	}
}
