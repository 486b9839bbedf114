/*
 * Background worker driving a ViewportState. Other threads set a refresh or render flag under lock
 * and notify it. The loop waits until either flag is set, then takes and clears them under the
 * lock and runs onReset, then loadTiles, outside it. Requests made while it works stay set for the
 * next round, and several requests fold into one.
 */
package unnamed;

import com.jalreren.s40.util.Utils;

public final class RenderThread extends Thread {

    private final ViewportState target;
    /**
     * Set at the start of run and cleared by shutdown.
     */
    private boolean running;

    private final Object lock;
    private boolean refreshRequested;
    private boolean renderRequested;
    private boolean forceRefresh;

    public RenderThread(final ViewportState aTarget) {
        super();

        this.target = aTarget;
        this.lock = new Object();
    }

    public final void requestRender() {
        synchronized (lock) {
            renderRequested = true;
            lock.notify();
        }
    }

    /**
     * The force flag is only ever raised here, so a later plain request keeps an earlier forced
     * one.
     */
    public final void requestRefresh(final boolean aForce) {
        synchronized (lock) {
            if (aForce) {
                forceRefresh = aForce;
            }
            this.refreshRequested = true;
            this.lock.notify();
        }
    }

    /**
     * The interrupt wakes a waiting loop, and the InterruptedException ends run.
     */
    public final void shutdown() {
        synchronized (lock) {
            this.running = false;
            this.interrupt();
        }
    }

    public final void run() {

        final Object sleepLock;

        running = true;
        sleepLock = new Object();

        try {
            while (running) {

                synchronized (this.lock) {
                    // The wait is skipped when a flag is already set, so a request made while the
                    // loop was busy is not lost.
                    if (!(renderRequested || refreshRequested)) {
                        lock.wait();
                    }
                }


                Utils.waitForObject(sleepLock, 7L);

                final boolean refreshRequestedCopy;
                final boolean forceRefreshCopy;
                synchronized (this.lock) {
                    refreshRequestedCopy = refreshRequested;
                    refreshRequested = false;
                    forceRefreshCopy = forceRefresh;
                    forceRefresh = false;
                }

                // Refresh runs before loading so loadTiles works on the reset state.
                if (refreshRequestedCopy) {

                    target.onReset(forceRefreshCopy);
                }


                final boolean renderRequestedCopy;
                synchronized (this.lock) {
                    renderRequestedCopy = renderRequested;
                    renderRequested = false;
                }

                if (renderRequestedCopy) {

                    this.target.loadTiles();
                }
            }
        } catch (InterruptedException e) {
            return;

        } catch (final Throwable e) {

            target.onError2(e);
        }
    }
}
