/*
 * Keeps recently used tiles in a fixed ring of slots where head marks the newest entry and head+1
 * the oldest, the slot the next insert overwrites. A hit is moved to head, and expired entries are
 * dropped while scanning. evict frees entries already written to disk when memory runs low. Every
 * method except the constructor synchronizes on the instance.
 */
package unnamed;

public final class MemoryCache {
  private final CacheEntry[] entries;
  private int head;
  private int scanWindow;
  
  public MemoryCache(int size, int scanWindow) {
    entries = new CacheEntry[size];
    head = entries.length - 1;
    this.scanWindow = scanWindow;
  }

  public final synchronized CacheEntry get(String name, int tx, int ty, int zoom) {
    CacheEntry ce = null;
    final long now = System.currentTimeMillis();
    
    for (int i = 0; i < entries.length; ++i) {
      
      if (null != (ce = entries[i])) {
        if (!ce.isValidAt(now)) {
          removeAt(i);
        } else if (ce.matches(name, tx, ty, zoom)) {
          removeAt(i);
          insert(ce);
          return ce;
        }
      }
    }
    
    return null;
  }
  
  public final synchronized void put(CacheEntry s) {
    CacheEntry ce = null;
    final long now = System.currentTimeMillis();
    
    for (int i = 0; i < entries.length; ++i) {
      if (null != (ce = entries[i])) {
        if (ce.matches(s.name, s.tileX, s.tileY, s.zoom) || !ce.isValidAt(now)) {
          removeAt(i);
        }
      }
    }
    
    insert(s);
  }
  
  private synchronized void insert(CacheEntry ce) {
    if (entries.length <= ++head) {
      head = 0;
    }
    
    entries[head] = ce;
  }
  
  /**
   * Closes the gap by shifting the entries between head+1 and index up one slot, wrapping through
   * slot 0. The empty slot thus ends at head+1, and the next insert fills it without losing an
   * entry. With 5 slots, head 2, removing index 0: slot 0 takes slot 4, slot 4 takes slot 3, and
   * slot 3 becomes empty.
   */
  private synchronized void removeAt(int index) {
    entries[index] = null;
    
    if (index == head) {
      head = (head == 0 ? entries.length : head) - 1;
      return;
    }
    
    if (index < head) {
      
      while (index > 0) {
        entries[index] = entries[index-1];
        --index;
      }
      index = entries.length - 1;
      entries[0] = entries[index];
    }
    
    while (index > head + 1) {
      entries[index] = entries[index-1];
      --index;
    }
    
    if (entries.length - 1 <= head) {
      entries[0] = null;
    } else {
      entries[head + 1] = null;
    }
  }
  
  public final synchronized void evict(boolean clean) {
    
    for (int i = 0; i < 2; ++i) {
      
      if (!clean && Services.getLargeMemoryThreshold() <= Services.getFreeMemory()) {
        break;
      }
      
      // The scan starts scanWindow slots behind head, wrapped, and then covers every slot; e.g. 16
      // slots, head 3, window 5 gives start 14, visiting 14, 15, then 0 to 13.
      final int j = head - scanWindow;
      int k = j < 0 ? j + entries.length : j;
      
      for (int idx = k; idx < entries.length; ++idx) {
        final CacheEntry ce = entries[idx];
        if (null != ce) {
          if (ce.persisted || ce.hits < i) {
            removeAt(idx);
          }
        }
      }
      
      for (int m = 0; m < k; ++m) {
        final CacheEntry ce = entries[m];
        
        if (null != ce) {
          if (ce.persisted || ce.hits < i) {
          removeAt(m);
        }
      } }
    }
    
    if (Services.getMinMemoryThreshold() > Services.getFreeMemory()) {
      clear();
    }
  }
  
  public final synchronized void clear() {
    for (int i = 0; i < entries.length; ++i) {
      entries[i] = null;
    }
    
    head = 0;
  }
}
