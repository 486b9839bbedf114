/*
 * Holds one tile's bytes with its key, coordinates and expiry, plus a hit count that starts at 1
 * and a saved flag that DiskCache.write sets and MemoryCache.evict reads.
 */
package unnamed;

/**
 * A cached tile with its expiry time and usage data.
 */
public final class TileEntry {
    final String key;
    final int tileX;
    final int tileY;
    final int zoom;
    final long expiry;

    final byte[] data;
    int hits;
    boolean saved;

    public TileEntry(long expiry, String key, int tileX, int tileY, int zoom, byte[] data) {
        this.expiry = expiry;
        this.key = key;
        this.tileX = tileX;
        this.zoom = zoom;
        this.tileY = tileY;
        this.data = data;
        this.hits = 1;
        this.saved = false;
    }

    public final void addHit() {
        hits++;
    }

    /**
     * Valid up to and including the expiry instant: expiry 1000 is valid at now 1000 but not at
     * 1001.
     */
    public final boolean isValidAt(long now) {
        if (expiry < now) {
            return false;
        }
        return true;
    }

    public final boolean matches(String key, int tileX, int tileY, int zoom) {
        if (this.tileX != tileX) {
            return false;
        }
        if (this.zoom != zoom) {
            return false;
        }
        if (this.tileY != tileY) {
            return false;
        }
        // The key is compared ignoring case, so "Map.png" matches "map.png"; the int checks run
        // before it.
        if (!this.key.equalsIgnoreCase(key)) {
            return false;
        }
        return true;
    }

}
