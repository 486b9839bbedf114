/*
 * Looks tiles up first in memory and then, once a DiskCache has been set, on disk, copying disk
 * hits into memory. Every lookup also lets memory evict under memory pressure. get serves callers
 * that must not touch the disk.
 */
package unnamed;

public final class TileCache {
  public final MemoryCache memory;
  public DiskCache disk;
  
  public TileCache(int memSize, int scanWinSize) {
    memory = new MemoryCache(memSize, scanWinSize);
    disk = null;
  }
  
  public final byte[] getTile(TileJob job) throws java.lang.InterruptedException {
    final String name = buildKey(job);
    // The job's zoom, column and row fill the tileX, tileY and zoom slots; get passes a request's
    // zoom, col and row in the same order.
    final int tileX = job.zoom;
    final int tileY = job.column;
    final int zoom = job.row;
    
    CacheEntry ce = memory.get(name, tileX, tileY, zoom);
    memory.evict(false);
    
    if (null == ce && null != disk) {
      ce = disk.getEntry(name, tileX, tileY, zoom);
      
      if (null != ce) {
        memory.put(ce);
      }
    }
    
    if (null != ce) {
      ce.recordHit();
      return ce.data;
    }
    
    return null;
  }
  
  public static String buildKey(TileJob job) {
    return job.provider.getName().toLowerCase() + "." + job.provider.getResolution();
  }

  /**
   * Lookup for ViewportState's tile loader: memory only, so it never waits on the disk.
   */
  public final byte[] get(TileRequest req) {
    CacheEntry ce = memory.get(keyOf(req), req.zoom, req.col, req.row);
    memory.evict(false);

    if (null != ce) {
      ce.recordHit();
      return ce.data;
    }

    return null;
  }

  public static String keyOf(TileRequest req) {
    return req.source.getName().toLowerCase() + "." + req.source.getTileSize();
  }
}
