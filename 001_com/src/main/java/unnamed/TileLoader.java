/*
 * Holds the queue of tile requests, the tile cache and the set of worker threads that serve them.
 * Producers call addRequest and then wakeWorkers, and workers call takeNextRequest. That method
 * prefers a queued request whose tile is already cached and otherwise takes the newest. The worker
 * array is static, so constructing a loader stops the workers of the previous one. wakeWorkers
 * stays inert until running is set true.
 */
package unnamed;

import java.util.Stack;

public final class TileLoader
{
    /**
     * Static, so there is one worker set process-wide; each new loader stops the previous set
     * before starting its own.
     */
    static LoaderThread[] workers;
    /**
     * Gates wakeWorkers; false after construction and cleared by a worker when a load fails.
     */
    boolean running;
    final ResponseListener listener;
    /**
     * Used as a LIFO: when no cached tile is available, pop serves the most recently added request
     * first.
     */
    final Stack pendingRequests;
    TileCache cache;

    public TileLoader(ResponseListener inListener, int inCapacity, int inThreads)
    {
        this.listener = inListener;
        this.running = false;
        // Cache holds DeviceInfo.getTileCacheSize() * inCapacity, with inCapacity passed as its
        // second limit.
        this.cache = new TileCache(DeviceInfo.getTileCacheSize() * inCapacity, inCapacity); // configure cache
        this.pendingRequests = new Stack();
        if (workers != null)
            for (int index = 0; index < workers.length; index++)
            {
                // stopWorker clears the old thread's flag and interrupts it; the slot is nulled
                // before the array is replaced.
                workers[index].stopWorker();
                workers[index] = null;
            }
        workers = new LoaderThread[inThreads];
        for (int index = 0; index < workers.length; index++)
        {
            workers[index] = new LoaderThread(this, this.cache, index);
            // Workers start at once and block on the empty stack until woken.
            workers[index].start();
        }
    }

    public final void wakeWorkers()
    {
        // While running is false no notify is sent, so queued requests wait until a later call
        // after running is set.
        if (!this.running) return;
        this.pendingRequests.size();
        synchronized (pendingRequests)
        {
            this.pendingRequests.notifyAll();
        }
    }

    final TileRequest takeNextRequest()
    {
        TileRequest selected = null;
        TileRequest[] requests;
        synchronized (this.pendingRequests)
        {
            // The queue is copied under the lock so the cache lookups below run without holding
            // it.
            requests = new TileRequest[this.pendingRequests.size()];
            this.pendingRequests.copyInto(requests); // iterate over copyInto array
        }
        for (int index = 0; index < requests.length; index++)
        {
            TileRequest request = requests[index];
            // The last cached match in the copy wins, which is the one added most recently.
            if (null != this.cache.get(request))
                selected = request; // prefer a request whose tile is already cached
        }
        synchronized (this.pendingRequests)
        {
            // Another worker may have removed the selected request between the two locked
            // sections; in that case the newest request is popped instead.
            if (selected != null && this.pendingRequests.contains(selected))
            {
                this.pendingRequests.removeElement(selected);
            }
            else if (!this.pendingRequests.isEmpty())
            {
                selected = ((TileRequest) this.pendingRequests.pop());
            }
            else
            {
                // Null tells the calling worker to go back to waiting.
                selected = null;
            }
        }
        return selected;
    }

    public final void addRequest(TileRequest request)
    {
        this.pendingRequests.size();
        synchronized (this.pendingRequests)
        {
            // addElement appends at the top of the stack, so this request is the next one pop
            // returns.
            this.pendingRequests.addElement(request);
        }
    }
}
