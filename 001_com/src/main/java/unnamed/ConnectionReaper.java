/*
 * Runs as a low-priority background thread that closes connections handed back to a
 * ConnectionPool. Each pass waits on the queue: with no limit when it is empty, and with a timeout
 * when it holds one connection. It then closes queued connections from the head, leaving one open
 * while the pool was used in the last five seconds and closing all of them after that. Each close
 * lowers the pool's openCount.
 */
package unnamed;

import javax.microedition.io.HttpConnection;

import com.norvedex.geo.TrafficCounter;
import com.jalreren.s40.util.Utils;

final class ConnectionReaper extends Thread {
     private final ConnectionPool pool;

     ConnectionReaper(ConnectionPool pool) {
          this.pool = pool;
     }

     public final void run() {
          this.setPriority(1);

          while(true) {
               synchronized(this.pool.connectionQueue) {
                    // The timeout grows with idle time and is at least 5000 ms, e.g. a return 2000
                    // ms ago gives 5000 + 2000 = 7000. With two or more connections queued there
                    // is no wait.
                    long timeout = Math.max(5000L, 5000L + System.currentTimeMillis() - this.pool.lastUsed);
                    if(1 == this.pool.connectionQueue.size()) {
                         Utils.waitForObject(this.pool.connectionQueue, timeout);
                    } else if(this.pool.connectionQueue.isEmpty()) {
                         Utils.waitForObject(this.pool.connectionQueue);
                    }
               }

               ConnectionPool current;
               // 1 once five seconds or more have passed since the last return.
               int idle = System.currentTimeMillis() - (current = this.pool).lastUsed >= 5000L?1:0;

               int closedOne;
               do {
                    // While recently used, keep one connection open for reuse
                    int keep = idle != 0?0:1;
                    HttpConnection connection = null;
                    synchronized(current.connectionQueue) {
                         // Closing stops once the queue is down to keep entries, so one stays
                         // while the pool was recently used.
                         if(keep < current.connectionQueue.size()) {
                              connection = (HttpConnection)current.connectionQueue.elementAt(0);
                              current.connectionQueue.removeElementAt(0);
                         }
                    }

                    if(connection != null) {
                         ConnectionPool owner = current;
                         synchronized(current.connectionQueue) {
                              owner.openCount--;
                         }

                         Utils.closeConnection(connection);
                         closedOne = 1;
                    } else {
                         closedOne = 0;
                    }
               } while(closedOne != 0);

               if(idle != 0 && current.openCount == 0) {
                    TrafficCounter.getInstance();
                    if(null != null) {
                         TrafficCounter.getInstance();
                    }
               }
          }
     }
}
