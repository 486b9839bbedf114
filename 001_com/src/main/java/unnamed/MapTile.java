/*
 * One tile slot in the viewport: col, row, zoom and kind identify it, posX and posY place it, and
 * the flags and loadState follow its loading. Fields that change are written under lock. beginLoad
 * and tryClaim move the tile between states under that lock, sameSlot compares the full identity,
 * and matches ignores kind.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MapTile {
    int posX;
    int posY;
    public final int col;
    public final int row;
    public final int zoom;
    private final int kind;
    /**
     * Long.MAX_VALUE until a value is copied in during node syncing.
     */
    public long expiry;
    /**
     * -1 after construction or reset; tryClaim refuses any tile whose value is 0 or above.
     */
    int loadState;
    boolean ready;
    boolean pending;
    boolean stale;
    Image image;
    Image previousImage;
    Vector mapObjects;
    final Object lock;

    public MapTile(final int px, final int py, final int x, final int y, final int aZoom, final int aType) {
        this.lock = new Object();
        this.posX = px;
        this.posY = py;
        this.col = x;
        this.row = y;
        this.zoom = aZoom;
        this.loadState = -1;
        this.kind = aType;
        this.ready = false;
        this.expiry = Long.MAX_VALUE;
    }

    public final void setImage(final Image aImage, final int aLoadState) {
        synchronized (lock) {
            image = aImage;
            loadState = aLoadState;
        }
    }

    /**
     * Holds the tile's own monitor and lock together, where the other methods use only lock.
     */
    public final synchronized void setLoadState(final int aState) {
        synchronized (lock) {
            loadState = aState;
        }
    }

    public final boolean sameSlot(final MapTile aTile) {
        if (!(aTile.col == col)) return false;
        if (!(aTile.row == row)) return false;
        if (!(aTile.zoom == zoom)) return false;
        if (!(aTile.kind == kind)) return false;
        return true;
    }

    /**
     * Kind is not compared, so tiles of different kinds at the same coordinates all match.
     */
    public final boolean matches(final TileRequest aMatcher) {

        if (!(aMatcher.col == col)) return false;
        if (!(aMatcher.row == row)) return false;
        if (!(aMatcher.zoom == zoom)) return false;
        return true;
    }

    /**
     * Refuses a tile that is stale but not ready. Otherwise the image moves to previousImage when
     * a load is pending, the tile is cleared and marked stale, and true is returned.
     */
    public final boolean beginLoad() {
        boolean ret;

        synchronized (lock) {
            if (this.stale && !this.ready) {
                ret = false;
            } else {
                // keep the current image while a load is pending
                if (pending) {
                    this.previousImage = image;
                }

                this.stale = true;
                this.image = null;
                this.pending = false;
                this.mapObjects = null;
                this.loadState = -1;
                this.ready = false;

                ret = true;
            }
        }

        return ret;
    }

    /**
     * Succeeds only when the tile is neither ready nor pending and loadState is negative; it then
     * marks it ready and stale. The inner lock is the same reentrant monitor, so it cannot
     * deadlock.
     */
    public final boolean tryClaim() {
        final boolean ready, pending;
        final int loadState;

        synchronized (this.lock) {
            ready = this.ready;
            pending = this.pending;
            loadState = this.loadState;

            if (this.ready || this.pending || this.loadState >= 0) {
                // fail-case
                return false;
            } else {
                MapTile tile;

                tile = this;
                synchronized (tile.lock) {
                    tile.loadState = -1;
                    tile.mapObjects = null;
                    tile.ready = true;
                    tile.pending = false;
                    tile.stale = true;
                }
                return true;
            }
        }
    }
}
