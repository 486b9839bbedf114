/*
 * Background writer that waits for queued cache entries, hands each to a DiskCache and then
 * rewrites the cache info file. A pass blocks until the stack holds something, waits up to 250 ms
 * more, then pops entries newest first until the stack is empty. On an error or a stop request the
 * queue is emptied, so the entries still queued are dropped.
 */
package unnamed;

import java.io.IOException;
import java.util.Stack;

public final class WriteThread extends LoopThread {

    private Stack queue = new Stack();

    protected final void doWork() throws IOException, InterruptedException {

        synchronized (queue) {
            if (queue.size() == 0) {
                synchronized (queue) {
                    queue.wait();
                }
            }
        }

        // throttle back
        synchronized (queue) {
            // Waiting up to 250 ms lets more entries gather before writing; a notify ends the wait
            // early.
            queue.wait(250);
        }

        // empty queue
        boolean more;
        do {
            more = false;
            CacheEntry entry = null;

            // Pops under the lock but writes outside it, so the lock is not held during disk work.
            synchronized (queue) {
                if (queue.size() > 0) {
                    entry = (CacheEntry) queue.pop();
                }
            }

            if (entry != null) {
                DiskCache diskCache = null;
                diskCache.storeEntry(entry);
                more = true;
            }
        } while (more);

        DiskCache diskCache = null;
        diskCache.writeInfo(false);
    }

    protected final void onError(Throwable t) {
        synchronized (queue) {
            // Discards the remaining entries before the default handling halts the loop.
            queue.setSize(0);
        }
        super.onError(t);
    }

    protected final void finishIteration() {}

    /**
     * Interrupts and notifies, so a thread waiting on the queue wakes, then discards any queued
     * entries.
     */
    public final void requestStop() {
        super.requestStop();
        synchronized (queue) {
            interrupt();
            queue.notify();
        }
        synchronized (queue) {
            queue.setSize(0);
        }
    }

}
