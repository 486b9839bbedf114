/*
 * Background thread that takes cache entries queued by enqueue and writes them to the DiskCache.
 * Each doWork call waits for a first entry, then waits up to 250 ms more so further entries can
 * gather. It then drains the stack newest first through storeEntry and rewrites the info file once
 * per batch. Stopping or an error empties the queue, so pending entries are dropped rather than
 * written.
 */
package unnamed;

import java.io.IOException;
import java.util.Stack;

public final class CacheWriter extends LoopThread {
  
  private DiskCache diskCache;
  private final Stack queue;
  
  CacheWriter(DiskCache diskCache) {
    this.diskCache = diskCache;
    this.queue = new Stack();
  }
  
  protected final void doWork() throws IOException, java.lang.InterruptedException {
    boolean writtenOne;
    
    synchronized (queue) {
      if (queue.size() == 0) {
        synchronized (queue) {
          queue.wait();
        }
      }
    }
    
    synchronized (queue) {
      queue.wait(250);
    }
    
    do {
      CacheEntry ce = null;
      
      synchronized (queue) {
        if (queue.size() > 0) {
          ce = (CacheEntry) queue.pop();
        }
      }
      
      if (ce != null) {
        diskCache.storeEntry(ce);  
        writtenOne = true;
      } else {
        writtenOne = false;
      }
    } while (writtenOne);
    
    diskCache.writeInfo(false);
  }
  
  protected final void onError(Throwable error) {
    synchronized (queue) {
      queue.setSize(0);
    }
    super.onError(error);
  }
  
  protected final void finishIteration() {}
  
  public final void clearQueue() {
    synchronized (queue) {
      queue.setSize(0);
    }
  }
  
  public final void requestStop() {
    super.requestStop();
    synchronized (queue) {
      interrupt();
      queue.notify();
    }
    
    /* just to be sure */
    synchronized (queue) {
      queue.setSize(0);
    }
  }
  
  public final void enqueue(CacheEntry ce) {
    synchronized (queue) {
      // running is set only once run() has started, so entries offered before that, or after a
      // stop, are discarded.
      if (running) {
        queue.push(ce);
        queue.notify();  
      }
    }
  }
}
