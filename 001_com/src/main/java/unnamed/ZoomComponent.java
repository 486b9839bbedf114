/*
 * Adds zoom-in and zoom-out buttons to a map view and serves as its own TileFilter, so
 * GestureDispatcher's filter calls drive them. isLoaded on press marks a hit button pressed, and
 * isCached on drag releases a pressed button the pointer has left. isVisible on release zooms one
 * level in or out if the release lands on the pressed button. attachTo must run before drawing or
 * hit tests, because it sets the right edge and both buttons' rows.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.norvedex.view.MapView;
import com.norvedex.view.TileFilter;
import com.jalreren.s40.util.Utils;

public final class ZoomComponent extends InputBehavior implements TileFilter {
     private int rightEdge;
     private int iconHeight;
     private ZoomButton zoomInButton;
     private ZoomButton zoomOutButton;

     public ZoomComponent() {
          super("ZoomImgComponent", "1.0");
          // Icons come from /nma_res/ in the application resources. A missing icon throws
          // IllegalArgumentException, so construction fails.
          this.zoomInButton = new ZoomButton(this, this.loadIcon("zp_32_n.png"), this.loadIcon("zp_32_r.png"));
          this.zoomOutButton = new ZoomButton(this, this.loadIcon("zm_32_n.png"), this.loadIcon("zm_32_r.png"));
     }

     public final void attachTo(MapView view) {
          super.attachTo(view);
          // With a 32-pixel icon and a 320-high view, middle is 160, so zoom-in sits at 160 - 16 -
          // 32 = 112 and zoom-out at 176, one icon height apart. rightEdge is 4 pixels in from the
          // view's right side.
          this.iconHeight = this.zoomInButton.currentImage.getHeight();
          this.rightEdge = view.getWidth() - 4;
          int middle = view.getHeight() / 2;
          this.zoomInButton.y = middle - this.iconHeight / 2 - this.zoomInButton.currentImage.getHeight();
          this.zoomOutButton.y = middle + this.iconHeight / 2;
     }

     public final void draw(Graphics graphics) {
          this.zoomInButton.draw(graphics);
          this.zoomOutButton.draw(graphics);
     }

     public final TileFilter getTileFilter() {
          return this;
     }

     public final boolean isCached(int x, int y) {
          boolean anyPressed;
          boolean result;
          // Returns whether a button was pressed, so a drag that started on a button is consumed
          // and not passed to later layers. The release here can't click, because the point is
          // outside the button.
          if((anyPressed = result = this.zoomInButton.isPressed() || this.zoomOutButton.isPressed()) && this.zoomInButton.isPressed() && !this.zoomInButton.contains(x, y)) {
               this.zoomInButton.release(x, y);
          } else if(anyPressed && this.zoomOutButton.isPressed() && !this.zoomOutButton.contains(x, y)) {
               this.zoomOutButton.release(x, y);
          }

          return result;
     }

     public final boolean isLoaded(int x, int y) {
          boolean pressed;
          // Zoom-out is tested only if zoom-in missed.
          if(!(pressed = this.zoomInButton.updatePressed(x, y))) {
               pressed = this.zoomOutButton.updatePressed(x, y);
          }

          return pressed;
     }

     public final boolean isVisible(int x, int y) {
          boolean wasPressed = this.zoomInButton.isPressed() || this.zoomOutButton.isPressed();
          boolean released;
          byte step = 1;
          // step is +1 for zoom in and -1 for zoom out.
          if(!(released = this.zoomInButton.release(x, y))) {
               released = this.zoomOutButton.release(x, y);
               step = -1;
          }

          if(released) {
               int zoom;
               // The new level must stay within [getMinZoomLevel, getMaxZoomLevel].
               if((zoom = this.mapView.getZoomLevel() + step) >= this.mapView.getMinZoomLevel() && zoom <= this.mapView.getMaxZoomLevel()) {
                    this.mapView.zoomAt(zoom, 0, 0);
               }
          }

          // A release off a pressed button still returns true, so the event is consumed without
          // zooming.
          return released || wasPressed;
     }

     /**
      * These three TileFilter checks return false for every point.
      */
     public final boolean isInBounds(int x, int y) {
          return false;
     }

     public final boolean isEdgeTile(int x, int y) {
          return false;
     }

     public final boolean isInBoundsAtZoom(int x, int y, int zoom) {
          return false;
     }

     private Image loadIcon(String name) {
          InputStream stream;
          if((stream = this.getClass().getResourceAsStream("/nma_res/" + name)) == null) {
               throw new IllegalArgumentException("resource not found: " + name);
          } else {
               return readIcon(stream);
          }
     }

     private static Image readIcon(InputStream stream) {
          try {
               return Image.createImage(stream);
          } catch (IOException e) {
               // The IOException is rethrown unchecked; the stream is closed either way.
               throw new RuntimeException("zoom icon error: " + e);
          } finally {
               Utils.closeStream(stream);
          }
     }

     static int getRightEdge(ZoomComponent component) {
          return component.rightEdge;
     }
}
