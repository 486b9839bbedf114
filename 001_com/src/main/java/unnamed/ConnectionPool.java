/*
 * Keeps one shared queue of HTTP connections that callers hand back after use, for a background
 * ConnectionReaper to close. openConnection opens a new GET connection on each call and may
 * rewrite the URL through a host from SessionStore. It sets fixed headers, reports an estimate of
 * the request size to TrafficCounter and marks the pool busy. enqueueConnection puts a finished
 * connection on the queue and wakes the reaper. The queue Vector is also the monitor both sides
 * use when they change openCount and lastUsed.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.norvedex.geo.SessionStore;
import com.norvedex.geo.TrafficCounter;

public final class ConnectionPool {
     private static ConnectionPool instance;
     final Vector connectionQueue;
     /**
      * Milliseconds of the last return. openConnection sets Long.MAX_VALUE, so the reaper's
      * five-second idle test stays false until a connection comes back.
      */
     long lastUsed;
     /**
      * Connections opened and not yet closed by the reaper; raised in openConnection and lowered
      * in ConnectionReaper.
      */
     int openCount;

     /**
      * The reaper thread starts along with the pool and loops for as long as the pool exists.
      */
     private ConnectionPool() {
          this.connectionQueue = new Vector();
          this.lastUsed = Long.MIN_VALUE;
          this.openCount = 0;
          (new ConnectionReaper(this)).start();
     }

     private static synchronized ConnectionPool getInstance() {
          if(null == instance) {
               instance = new ConnectionPool();
          }

          return instance;
     }

     public static void enqueueConnection(HttpConnection connection) {
          ConnectionPool pool = getInstance();
          HttpConnection queued;
          // A null connection is ignored and leaves lastUsed unchanged.
          if((queued = connection) != null) {
               ConnectionPool target = pool;
               target.lastUsed = System.currentTimeMillis();
               synchronized(target.connectionQueue) {
                    target.connectionQueue.addElement(queued);
                    // Wakes the reaper, which may be waiting on this Vector while it is empty.
                    target.connectionQueue.notifyAll();
               }
          }

     }

     public static HttpConnection openConnection(String url, String accept) throws IOException {
          ConnectionPool pool;
          if((pool = getInstance()).connectionQueue.isEmpty() && Long.MAX_VALUE != pool.lastUsed && pool.openCount == 0) {
               TrafficCounter.getInstance();
               if(null != null) {
                    TrafficCounter.getInstance();
               }
          }

          String originalHost = null;
          String requestUrl = url;
          SessionStore store;
          String value;
          // Route through a proxy host while keeping the real host in a header
          if((value = (store = SessionStore.getInstance()).lookup("X-Online-Host")) != null) {
               int pathStart = url.indexOf(47, 7);
               originalHost = url.substring(7, pathStart);
               requestUrl = "http://" + value + url.substring(pathStart);
          }

          HttpConnection connection = (HttpConnection)Connector.open(requestUrl);
          connection.setRequestMethod("GET");
          // Rough request size: 5 plus the URL length for the request line. Most headers then add
          // name length plus value length plus 5, e.g. Accept "text/xml" adds 6 + 8 + 5 = 19.
          int sentBytes = 5 + requestUrl.length();
          if(((value = SessionStore.getInstance().lookup("User-Agent")) != null) && 0 < value.length()) {
               connection.setRequestProperty("User-Agent", value);
               sentBytes += 10 + value.length() + 5;
          }

          if(accept != null && 0 < accept.length()) {
               connection.setRequestProperty("Accept", accept);
               sentBytes += 6 + accept.length() + 5;
          }

          connection.setRequestProperty("Cache-Control", "max-age=86400");
          // 31 is 13 for the name, 13 for "max-age=86400" and 5.
          sentBytes += 31;
          connection.setRequestProperty("Connection", "keep-alive");
          sentBytes += 25;
          if(originalHost != null) {
               connection.setRequestProperty("X-Online-Host", originalHost);
               sentBytes += 13 + originalHost.length() + 5;
          }

          connection.setRequestProperty("Content-Length", "0");
          sentBytes += 21;
          TrafficCounter.getInstance().addSent(sentBytes);
          ConnectionPool current = getInstance();
          synchronized(current.connectionQueue) {
               current.openCount++;
               // Both fields change under the lock the reaper waits on, so it sees them together.
               current.lastUsed = Long.MAX_VALUE;
               return connection;
          }
     }
}
