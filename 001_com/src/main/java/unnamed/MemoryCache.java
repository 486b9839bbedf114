/*
 * Keeps recently used tiles in a fixed array used as a ring, with head at the newest entry. get
 * returns a live matching tile and moves it to head, dropping the expired entries it passes. put
 * removes older copies and expired entries, then appends. evict removes tiles while free memory is
 * low, and clears everything below the minimum.
 */
package unnamed;

/**
 * Fixed-size ring of recently used tiles.
 */
public final class MemoryCache {

    private final TileEntry[] slots;

    /**
     * Index of the newest slot. It starts at the last slot, so the first append wraps to 0.
     */
    private int head;

    /**
     * Sets where evict's scan begins: retain slots behind head, wrapping below 0.
     */
    private int retain;

    public MemoryCache(int size, int keep) {
        slots = new TileEntry[size];

        // starting position is last slot
        head = slots.length - 1;

        retain = keep;
    }

    public final synchronized TileEntry get(String key, int x, int y, int zoom) {
        final long now = System.currentTimeMillis();

        // loop cache looking for an entry
        for (int i = 0; i < slots.length; i++) {

            final TileEntry t = slots[i];

            if (t != null) {
                if (t.isValidAt(now)) {

                    // Removing and then re-putting moves the tile to head; put also rescans for
                    // other copies.
                    if (t.matches(key, x, y, zoom)) {
                        // move to top
                        removeAt(i);
                        put(t);

                        return t;
                    }

                } else {
                    // remove
                    removeAt(i);
                }
            }
        }

        return null;
    }

    public final synchronized void put(TileEntry tile) {
        final long now = System.currentTimeMillis();

        // first remove old entries for tile
        for (int i = 0; i < slots.length; i++) {

            final TileEntry t = slots[i];

            if (t != null) {
                if (t.matches(tile.key, tile.tileX, tile.tileY, tile.zoom) || !t.isValidAt(now)) {
                    // remove
                    removeAt(i);
                }
            }
        }

        // append takes the slot after head, so in a full ring it overwrites the oldest entry: size
        // 3 with head 2 writes slot 0.
        append(tile);
    }

    private synchronized void append(TileEntry tile) {
        head++;

        // rewind
        if (slots.length <= head) {
            head = 0;
        }

        slots[head] = tile;
    }

    /**
     * Clears a slot and shifts older entries one step toward it, so the gap ends up just after
     * head, the oldest position. With size 4 and head 2, removing slot 0 moves slot 3's entry into
     * slot 0 and frees slot 3.
     */
    private synchronized void removeAt(int index) {
        slots[index] = null;

        if (index == head) {
            // Removing the newest entry only steps head back, wrapping from 0 to the last slot.
            head = (head == 0 ? slots.length : head) - 1;
            return;
        }

        // reorder
        if (index < head) {

            for (int j = index; j > 0; j--) {
                slots[j] = slots[j - 1];
            }

            index = slots.length - 1;
            slots[0] = slots[index];

        }

        for (int j = index; j > head + 1; j--) {
            slots[j] = slots[j - 1];
        }

        if (slots.length - 1 <= head) {
            slots[0] = null;
        } else {
            slots[head + 1] = null;
        }
    }

    /**
     * Runs up to two passes while free memory is below DeviceInfo.getLargeMemory(), or always when
     * ignoreMinFreeMem is set. Pass 0 removes saved tiles and those with hits below 0; pass 1
     * removes saved tiles and those with hits below 1.
     */
    public final synchronized void evict(boolean ignoreMinFreeMem) {
        int lroff = 2;

        for (int hitCountRemove = 0; hitCountRemove < lroff
            && (ignoreMinFreeMem || DeviceInfo.getLargeMemory() > DeviceInfo.getFreeMemory()); hitCountRemove++) {

            TileEntry e;

            boolean canRemove;

            int start = head - retain;
            if (start < 0) {
                // wrap around
                start += slots.length;
            }

            // loop from start to the end of the slots
            for (int i = start; i < slots.length; i++) {

                e = slots[i];

                if (e != null) {
                    canRemove = e.saved || e.hits < hitCountRemove;
                    if (canRemove) {
                        removeAt(i);
                    }
                }
            }

            // loop over the rest
            for (int i = 0; i < start; i++) {

                e = slots[i];
                if (e != null) {
                    canRemove = e.saved || e.hits < hitCountRemove;
                    if (canRemove) {
                        removeAt(i);
                    }
                }

            }
        }

        // Below the minimum free memory the whole ring is emptied.
        if (DeviceInfo.getMinMemory() > DeviceInfo.getFreeMemory()) {
            clear();
        }

    }

    private synchronized void clear() {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = null;
        }

        // After clear, the next append goes to slot 1.
        head = 0;
    }
}
