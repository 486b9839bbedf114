/*
 * Opens GET connections and keeps released ones in a shared pool for a ConnectionReaperThread to
 * close later. open builds a new HttpConnection, adds headers, reports an estimated request size
 * to ConnectionMonitor, raises activeRequests and pins lastUsed at Long.MAX_VALUE. release stamps
 * lastUsed and appends the connection to connections, waking the reaper. The connections vector is
 * both the pool and the lock and monitor shared with the reaper.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.ConnectionMonitor;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ConnectionUtil {
    private static ConnectionUtil instance;
    final Vector connections;
    /**
     * Time of the last release. It is Long.MIN_VALUE before any release, and Long.MAX_VALUE from
     * an open until the next release.
     */
    long lastUsed;
    /**
     * Raised by each open and lowered only when the reaper closes a pooled connection.
     */
    int activeRequests;

    private ConnectionUtil() {
        this.activeRequests = 0;
        this.connections = new Vector();
        this.lastUsed = Long.MIN_VALUE;
        (new ConnectionReaperThread(this)).start();
    }

    private static synchronized ConnectionUtil getInstance() {
        if (instance == null) {
            instance = new ConnectionUtil();
        }

        return instance;
    }

    /**
     * A null connection is ignored, though the pool is still created.
     */
    public static void release(HttpConnection connection) {
        ConnectionUtil pool = getInstance();
        if (connection != null) {
            pool.lastUsed = System.currentTimeMillis();
            synchronized(pool.connections) {
                pool.connections.addElement(connection);
                pool.connections.notifyAll();
            }
        }

    }

    public static HttpConnection open(String url, String accept) throws IOException {
        ConnectionUtil pool;
        // onPreconnect fires only when no connection is pooled, none has been opened since the
        // last release, and no request counts as active.
        if ((pool = getInstance()).connections.isEmpty() && Long.MAX_VALUE != pool.lastUsed && pool.activeRequests == 0 && null != ConnectionMonitor.getInstance().getListener()) {
            ConnectionMonitor.getInstance().getListener().onPreconnect();
        }

        String onlineHost = ApplicationContext.getInstance().getAdditionalData("X-Online-Host");
        String requestUrl = url;
        String originalHost = null;
        if (onlineHost != null) {
            // route through the configured host and send the original one in a header
            int pathStart = url.indexOf('/', 7);
            originalHost = url.substring(7, pathStart);
            requestUrl = "http://" + onlineHost + url.substring(pathStart);
        }

        HttpConnection connection = (HttpConnection)Connector.open(requestUrl);
        connection.setRequestMethod("GET");
        int sentBytes = 5 + requestUrl.length();
        String userAgent;
        if ((userAgent = ApplicationContext.getInstance().getAdditionalData("User-Agent")) != null && 0 < userAgent.length()) {
            connection.setRequestProperty("User-Agent", userAgent);
            sentBytes += 10 + userAgent.length() + 5;
        }

        if (accept != null && 0 < accept.length()) {
            connection.setRequestProperty("Accept", accept);
            sentBytes += 6 + accept.length() + 5;
        }

        connection.setRequestProperty("Cache-Control", "max-age=86400");
        sentBytes += 31;
        connection.setRequestProperty("Connection", "keep-alive");
        sentBytes += 25;
        if (originalHost != null) {
            connection.setRequestProperty("X-Online-Host", originalHost);
            sentBytes += 13 + originalHost.length() + 5;
        }

        connection.setRequestProperty("Content-Length", "0");
        sentBytes += 21;
        ConnectionMonitor.getInstance().notifySent(sentBytes);
        ConnectionUtil activePool;
        synchronized((activePool = getInstance()).connections) {
            ++activePool.activeRequests;
            // Pinning lastUsed to Long.MAX_VALUE keeps the reaper's idle test false and blocks
            // onPreconnect until the next release.
            activePool.lastUsed = Long.MAX_VALUE;
        }
        return connection;
    }
}
