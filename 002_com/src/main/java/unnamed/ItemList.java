/*
 * Keeps the current set of tile entries in a Vector that also serves as its lock. toArray returns
 * a snapshot, select returns the entries whose matchesJob accepts a job, and synchronize
 * reconciles the list with a newly computed one. During reconciliation, matched entries keep their
 * identity but take the new position and expiry. Unmatched old entries are reset and their
 * requests are cancelled, and unmatched new entries are appended.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ItemList {
	final Vector items;
	
	public ItemList() {
		super();
		items = new Vector();
	}

    public final TileEntry[] toArray() {
        TileEntry[] arr;
        synchronized (items) {
            arr = new TileEntry[items.size()];
            items.copyInto(arr);
        }
        return arr;
    }

    /**
     * Returns a new Vector, so the caller can change it without affecting items.
     */
    public final Vector select(TileJob rect) {
        Vector items2;
        synchronized (items) {
            items2 = new Vector();
            for (final Enumeration e = items.elements(); e.hasMoreElements(); ) {
                final TileEntry t = (TileEntry) e.nextElement();
                if (t.matchesJob(rect)) {
                    items2.addElement(t);
                }
            }
        }
        return items2;
    }
    
    /** Updates this list to match the entries in lst2, copying the position
     * and expiry of matching entries, and cancels the requests of the
     * removed entries through _name.
     * @return whether any entry was added or removed.
     */
    public final boolean synchronize(final Vector lst2, final TileMapDisplay _name) {
        Vector dels = new Vector();
        boolean hasChange = false;
        synchronized (items) {
            // First pass: an entry that matches anything in lst2 takes that entry's pixel position
            // and expiry, and an entry with no match is queued in dels.
            for (final Enumeration e = items.elements(); e.hasMoreElements(); ) {
                final TileEntry entry = (TileEntry) e.nextElement();
                boolean bNext = false;
                for (final Enumeration _e = lst2.elements(); _e.hasMoreElements(); ) {
                    final TileEntry MapTileEntry3 = (TileEntry) _e.nextElement();
                    if (entry.matches(MapTileEntry3)) {
                        TileEntry t=entry;
                        int tileVersion = t.version;
                        int c = t.column;
                        int r = t.row;
                        final boolean imageCount = t.loading;
                        final boolean imageTask = t.imageLoaded;
                        // The copy is made under the entry's own lock, so readers holding t.lock
                        // see position and expiry change together.
                        synchronized (t.lock) {
                            entry.pixelX = MapTileEntry3.pixelX;
                            entry.pixelY = MapTileEntry3.pixelY;
                            entry.expiresAt = MapTileEntry3.expiresAt;
                        }
                        bNext = true;
                    }
                }
                if (!bNext) {
                    hasChange = true;
                    dels.addElement(entry);
                }
            }
            // Second pass: entries of lst2 with no match in items are appended. For example, with
            // items {A,B} and lst2 {B,C}, A is queued for removal, B is updated, C is added, and
            // the method returns true.
            for (final Enumeration _e = lst2.elements(); _e
                    .hasMoreElements();) {
                final TileEntry t3 = (TileEntry) _e.nextElement();
                boolean ee2 = false;
                for (final Enumeration e2 = items.elements(); e2
                        .hasMoreElements();) {
                    final TileEntry t_ = (TileEntry) e2.nextElement();
                    if (t_.matches(t3)) {
                        ee2 = true;
                    }
                }
                if (!ee2) {
                    hasChange = true;
                    items.addElement(t3);
                }
            }
        }
        int xxx1 = lst2.size();
        int xxx2 = items.size();
        
        // Removal and reset happen after the items lock is released; each dropped entry is marked
        // as not loading, not loaded and not requested, with version -1.
        for (final Enumeration e = dels.elements(); e.hasMoreElements(); ) {
            final TileEntry t2 = (TileEntry) e.nextElement();
            items.removeElement(t2);
            TileEntry t=t2;
            int tileVersion = t2.version;
            int c = t.column;
            int r = t.row;
            synchronized (t.lock) {
                t.loading = false;
                t.imageLoaded = false;
                t.requested = false;
                t.version = -1;
            }
        }
        
        // Called even when dels is empty.
        _name.cancelTileRequests(dels);
        
        int yyy2 = items.size();
        
        return hasChange;
    }
}
