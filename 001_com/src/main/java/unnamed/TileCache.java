/*
 * Looks up tile bytes in a memory cache keyed by lowercased layer plus suffix and by tile
 * coordinates. get counts a hit on a found entry and runs a memory eviction on every lookup, hit
 * or miss. The disk cache starts null.
 */
package unnamed;

public final class TileCache {

    public final MemoryCache memory;

    public DiskCache disk;

    
    public final byte[] get(TileRequest req) {
        final String type = keyOf(req);
        final int tileX = req.tileX;
        final int tileY = req.tileY;
        final int zoom = req.zoom;

        TileEntry entry = memory.get(type, tileX, tileY, zoom);

        memory.evict(false);

        if (entry != null) {
            entry.addHit();
            return entry.data;
        }

        return null;
    }
    
    
    public TileCache(int memorySize, int retainOnEvict) {
        memory = new MemoryCache(memorySize, retainOnEvict);
        disk = null;
    }

    /**
     * Only the layer is lowercased: layer "Normal" with suffix "png" gives "normal.png".
     */
    public static String keyOf(TileRequest tile) {
        return new StringBuffer().append(tile.provider.getLayer().toLowerCase()).append(".")
            .append(tile.provider.getSuffix()).toString();
    }
}
