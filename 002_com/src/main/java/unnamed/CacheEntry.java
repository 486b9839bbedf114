/*
 * Holds one cached tile's bytes with its name, tile position, zoom and expiry, plus a hit counter
 * and a persisted flag that the memory and disk caches update.
 */
package unnamed;

public final class CacheEntry {
  final String name;
  final int tileX;
  final int tileY;
  final int zoom;
  final long expiresAt;
  final byte[] data;
  
  int hits;
  boolean persisted;
  
  public CacheEntry(long expiresAt, String name, int tileX, int tileY, int zoom, byte[] data) {
    this.expiresAt = expiresAt;
    this.name = name;
    this.tileX = tileX;
    this.zoom = zoom;
    this.tileY = tileY;
    this.data = data;
    
    hits = 1;
    persisted = false;
  }
  
  public final void recordHit() {
    ++hits;
  }
  
  public final boolean isValidAt(long time) {
    // Inclusive: an entry is still valid at exactly expiresAt.
    return expiresAt >= time;
  }
  
  public final boolean matches(String q, int tx, int ty, int z) {
    return tileX == tx && 
           zoom == z &&
           tileY == ty &&
           name.equalsIgnoreCase(q);
  }
}
