/*
 * Runs one tile-loading worker that shares the pending-request stack with the other workers and
 * with the TileLoader that created it. Each pass waits on that stack's monitor until a request
 * exists, takes one through takeNextRequest, and reads the tile from the shared TileCache when the
 * source's expiry is positive. Otherwise it fetches the tile from the source and stores it in the
 * cache. It then passes the bytes to the loader's listener. TileLoader.wakeWorkers must notify the
 * stack's monitor to release waiting workers. An interrupt abandons the current request, while any
 * other error empties the whole queue and reports through the listener.
 */
package unnamed;

final class LoaderThread extends Thread
{
    private final int index;
    /**
     * Loop flag; set true at construction and cleared only by stopWorker, so the thread ends after
     * its current pass.
     */
    private boolean running;
    private final TileCache cacheRef;
    private TileLoader loader;

    LoaderThread(TileLoader inLoader, TileCache inCache, int inIndex)
    {
        this.loader = inLoader;
        this.cacheRef = inCache;
        this.index = inIndex;
        this.running = true;
    }

    /** Stops this worker thread. */
    public final void stopWorker()
    {
        this.running = false;
        // The interrupt pulls the thread out of wait, sleep or a blocking fetch; the
        // InterruptedException is swallowed by the loop, which then sees running false and exits.
        this.interrupt();
    }

    /** The loader thread's main loop. */
    public final void run()
    {
        while (this.running) // worker loop
        {
            try
            {
                // Stays null until takeNextRequest hands back a request, so the do loop keeps
                // waiting through spurious wake-ups and lost races.
                TileRequest lastRequested = null;
                do
                {
                    TileLoader loader = this.loader;
                    // wait must be called while holding the stack's monitor, and wakeWorkers
                    // notifies the same monitor.
                    synchronized (loader.pendingRequests)
                    {
                        if (loader.pendingRequests.isEmpty())
                            loader.pendingRequests.wait();
                    }
                    // Workers other than index 0 back off while memory is short: they wake the
                    // others and sleep 5000 ms before checking again, so index 0 is the one still
                    // pulling requests.
                    if (0 != this.index && !DeviceInfo.hasEnoughMemory())
                    { // only the first worker keeps loading while memory is low
                        this.loader.wakeWorkers();
                        Thread.sleep(5000);
                    }
                    else
                    {
                        // The emptiness check runs outside the lock, so another worker may already
                        // have taken the last request; takeNextRequest then returns null and the
                        // loop waits again.
                        lastRequested = (!loader.pendingRequests.isEmpty()) ? loader.takeNextRequest() : null;
                    }
                } while (lastRequested == null);

                byte[] data;
                TileRequest request = lastRequested;
                // An expiry of zero or less means this source's tiles are neither read from nor
                // written to the cache.
                boolean canCache = request.source.getExpiryMillis() > 0;
                if (canCache)
                    data = this.cacheRef.get(request);
                else
                    data = null;
                if (data == null)
                {
                    data = request.source.fetchTile(request.zoom, request.col, request.row); // fetch tile
                    if (canCache)
                        try
                        {
                            // A failure while storing is caught here so the fetched bytes still
                            // reach the listener below.
                            storeInCache(data, request);
                        }
                        catch (InterruptedException ex)
                        {
                        }
                }
                this.loader.listener.onResponse(request, data);
            }
            catch (InterruptedException ex)
            {
            }
            catch (Throwable e)
            {
                TileLoader loader = this.loader;
                Throwable _error = e;
                // The stack is shared, so this clears the queue for every worker, not just this
                // one.
                loader.pendingRequests.setSize(0); // truncate pendingRequests
                // Because running is cleared, onLoadError fires once per error burst, and
                // wakeWorkers does nothing until running is set true again.
                if (loader.running)
                {
                    loader.running = false;
                    loader.listener.onLoadError(_error);
                }
            }
        }
    }

    /**
     * Builds an entry that expires expiry ms from now (for example 60000 at time T gives T +
     * 60000), records a first hit, runs a non-forced eviction and then inserts the entry.
     */
    private void storeInCache(byte[] data, TileRequest request) throws InterruptedException
    {
        TileCache cache = this.cacheRef;
        long expiry = request.source.getExpiryMillis();
        long expiresAt = System.currentTimeMillis() + expiry;
        CacheEntry entry = new CacheEntry(expiresAt, TileCache.keyOf(request), request.zoom, request.col, request.row, data);
        entry.recordHit();
        cache.memory.evict(false);
        cache.memory.put(entry);
    }

    /**
     * Interrupts without clearing running, so the thread drops its current wait or fetch and goes
     * on looping; cancelPendingLoads relies on this.
     */
    final void interruptWorker()
    {
        super.interrupt();
    }
}
