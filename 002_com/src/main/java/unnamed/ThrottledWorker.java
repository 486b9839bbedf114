package unnamed;

import java.io.IOException;

/**
 * Loop worker that cleans the cache root directory once per wake request. It starts pending, so
 * the first pass cleans immediately.
 */
public final class ThrottledWorker extends LoopThread {
    private DiskCache root;
    private boolean pending;
    private boolean running;
    private final Object lock;

    ThrottledWorker(DiskCache diskCache) {
        this.root = diskCache;
        this.lock = new Object();
        this.pending = true;
    }

    protected final void doWork() throws IOException, InterruptedException {
        if (this.pending) {
            this.pending = false;
            this.running = true;
            String path = this.root.getRootPath();
            this.root.cleanDirectory(new StringBuffer().append(path).append('/').toString(), false);
            this.running = false;
        }

        // Waits only if no wake arrived during the clean. A wake while cleaning sets pending, so
        // the next pass cleans again; pending is checked under the lock so no notify is lost.
        synchronized(this.lock) {
            if (!this.pending) {
                this.lock.wait();
            }
        }
    }

    protected final void finishIteration() {
        this.running = false;
    }

    public final void requestStop() {
        // The interrupt wakes a waiting worker so it sees the stop request.
        super.requestStop();
        this.wake(true);
    }

    /**
     * With interruptWorker the thread is interrupted, ending a wait or a clean in progress.
     * Otherwise notify is sent only when no clean is running, since a running clean rechecks
     * pending afterwards.
     */
    public final void wake(boolean interruptWorker) {
        synchronized(this.lock) {
            this.pending = true;
            if (interruptWorker) {
                this.interrupt();
            } else {
                if (!this.running) {
                    this.lock.notify();
                }
            }
        }
    }
}
