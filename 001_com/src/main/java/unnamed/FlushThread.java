package unnamed;

import java.io.IOException;

public final class FlushThread extends LoopThread {

    private Object lock = new Object();

    private DiskCache diskCache;
    private boolean requested;
    private boolean saving;

    FlushThread(DiskCache diskCache) {
        this.diskCache = diskCache;
    }

    public final void requestStop() {
        super.requestStop();
        wake(true);
    }

    /**
     * The flag is set before waking, so a step that is already running still sees the request. An
     * interrupt breaks the wait. Otherwise notify is skipped while saving, because the running
     * step checks requested again.
     */
    public final void wake(boolean interrupt) {
        synchronized (lock) {
            requested = true;
            if (interrupt) {
                interrupt();
            } else if (!saving) {
                lock.notify();
            }
        }
    }

    protected final void doWork() throws IOException, InterruptedException {

        if (requested) {
            requested = false;
            saving = true;

            // purge the cache directory
            String rootPath = diskCache.getRootPath();
            diskCache.cleanDirectory(new StringBuffer().append(rootPath).append('/').toString(), false);

            saving = false;
        }

        // It waits only when no request arrived during the purge, so a wake sent while saving is
        // not lost; requested is checked under the lock, so a notify sent before the wait is not
        // lost either.
        synchronized (lock) {
            if (!requested) {
                lock.wait();
            }
        }
    }

    protected final void finishIteration() {
        saving = false;
    }
}
