/*
 * Closes idle HTTP connections held in ConnectionUtil's pool on a background thread. It waits on
 * the pool's connections vector, which release notifies. It then closes pooled connections oldest
 * first, keeping one until five seconds pass with no release. Once nothing counts as active, it
 * reports a disconnect to the ConnectionMonitor listener.
 */
package unnamed;

import com.nokia.maps.common.ConnectionMonitor;

import javax.microedition.io.HttpConnection;

final class ConnectionReaperThread extends Thread {
    private final ConnectionUtil pool;

    ConnectionReaperThread(ConnectionUtil pool) {
        this.pool = pool;
    }

    public final void run() {
        // Priority 1 is Thread.MIN_PRIORITY, so reaping yields to the threads that open and
        // release connections.
        this.setPriority(1);

        while(true) {
            synchronized(this.pool.connections) {
                long now = System.currentTimeMillis();
                // Never below 5000 ms. While a request is open, lastUsed is Long.MAX_VALUE, which
                // makes the second term negative and leaves 5000.
                long waitTime = Math.max(5000L, 5000L + now - this.pool.lastUsed);
                // With one pooled connection it sleeps for the timed wait, with none it sleeps
                // until release notifies, and with two or more it skips waiting and trims at once.
                if (1 == this.pool.connections.size()) {
                    GeoUtils.await(this.pool.connections, waitTime);
                } else if (this.pool.connections.isEmpty()) {
                    GeoUtils.await(this.pool.connections);
                }
            }

            ConnectionUtil pool = this.pool;
            long now = System.currentTimeMillis();
            // False while a request is open, because lastUsed is Long.MAX_VALUE. Also false before
            // any release, since now minus Long.MIN_VALUE wraps to a negative value.
            boolean idleExpired = now - pool.lastUsed >= 5000L;

            boolean closedOne;
            do {
                // keep one connection open unless the pool has been idle long enough
                int keepCount = 1;
                if (idleExpired) {
                    keepCount = 0;
                }

                HttpConnection connection = null;
                synchronized(pool.connections) {
                    if (keepCount < pool.connections.size()) {
                        connection = (HttpConnection)pool.connections.elementAt(0);
                        pool.connections.removeElementAt(0);
                    }
                }

                if (connection != null) {
                    synchronized(pool.connections) {
                        // Each closed connection takes one off the count that open raises.
                        --pool.activeRequests;
                    }
                    GeoUtils.closeQuietly(connection);
                    closedOne = true;
                } else {
                    closedOne = false;
                }
            } while(closedOne);

            if (idleExpired) {
                if (pool.activeRequests == 0 && null != ConnectionMonitor.getInstance().getListener()) {
                    ConnectionMonitor.getInstance().getListener().onDisconnect();
                }
            }
        }
    }
}
