/*
 * State of one map tile slot: its position, images and load flags, guarded by a per-tile lock.
 * invalidate, markLoading and markLoaded move the tile between requested, loading and loaded.
 * version is -1 whenever no current image is recorded. matches and matchesJob compare tile
 * identity.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TileEntry {
   int pixelX;
   int pixelY;
   public final int column;
   public final int row;
   public final int zoom;
   private final int layer;
   public long expiresAt;
   int version;
   boolean loading;
   boolean imageLoaded;
   boolean requested;
   Image image;
   Image previousImage;
   Vector visibleObjects;
   final Object lock = new Object();

   public TileEntry(int pixelX, int pixelY, int column, int row, int zoom, int layerID) {
      this.pixelX = pixelX;
      this.pixelY = pixelY;
      this.column = column;
      this.row = row;
      this.zoom = zoom;
      this.version = -1;
      this.layer = layerID;
      this.loading = false;
      // Long.MAX_VALUE, so a tile never expires until expiresAt is lowered.
      this.expiresAt = 9223372036854775807L;
   }

   public final void setImage(Image image, int version) {
      int column = this.column;
      int row = this.row;
      synchronized(this.lock) {
         this.image = image;
         this.version = version;
      }
   }

   /**
    * Holds both the object monitor and the tile lock, whereas setImage takes only the tile lock.
    */
   public final synchronized void setVersion(int version) {
      synchronized(this.lock) {
         this.version = version;
      }
   }

   /**
    * Same tile only when column, row, zoom and layer all agree; matchesJob skips the layer because
    * a job carries none.
    */
   public final boolean matches(TileEntry other) {
      if (other.column != this.column) {
         return false;
      } else if (other.row != this.row) {
         return false;
      } else if (other.zoom != this.zoom) {
         return false;
      } else {
         return other.layer == this.layer;
      }
   }

   public final boolean matchesJob(TileJob job) {
      if (job.column != this.column) {
         return false;
      } else if (job.row != this.row) {
         return false;
      } else {
         return job.zoom == this.zoom;
      }
   }

   public final boolean invalidate() {
      int version = this.version;
      int column = this.column;
      int row = this.row;
      synchronized(this.lock) {
         // A request still waiting to load is left as it is and false is returned, so repeated
         // calls before loading starts change nothing.
         if (this.requested && !this.loading) {
            return false;
         }
         // The last loaded image is kept as previousImage while the new one is produced.
         if (this.imageLoaded) {
            this.previousImage = this.image;
         }
         this.requested = true;
         this.image = null;
         this.imageLoaded = false;
         this.visibleObjects = null;
         this.version = -1;
         this.loading = false;
         return true;
      }
   }

   /**
    * Ends a load: the tile holds its finished image at the given version and may be invalidated
    * again.
    */
   public final void markLoaded(int version, int column, int row) {
      synchronized(this.lock) {
         this.version = version;
         this.loading = false;
         this.requested = false;
         this.imageLoaded = true;
      }
   }

   public final boolean markLoading() {
      boolean loading = this.loading;
      boolean imageLoaded = this.imageLoaded;
      int version = this.version;
      int column = this.column;
      int row = this.row;
      synchronized(this.lock) {
         // Refuses when a load is running, an image is loaded or a version is set. Because loading
         // is set under the lock, only one caller gets true and starts the load.
         if (this.loading || this.imageLoaded || this.version >= 0) {
            return false;
         } else {
            this.version = -1;
            this.visibleObjects = null;
            this.loading = true;
            this.imageLoaded = false;
            this.requested = true;
            return true;
         }
      }
   }
}
