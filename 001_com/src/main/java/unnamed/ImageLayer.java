/*
 * A map layer that draws one image anchored at a geographic point. Its Viewport turns that point
 * and the anchor offset into a screen rectangle for each zoom. The image center is the default
 * anchor offset. Hit tests and drawing both use that rectangle. setPosition moves the anchor and
 * then reports the layer to map.visit.
 */
package unnamed;

import com.norvedex.geo.BoundingBox;
import com.norvedex.geo.LatLng;
import com.norvedex.view.PositionedMarker;
import com.norvedex.view.ScreenPoint;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageLayer extends Layer implements PositionedMarker {
	private Viewport layout;
	
	private Image image;
	
	public ImageLayer(LatLng global, Image image, ObjectVisitor map) {
          super(map);
                
        this.image = image;
        hittable = true;
        layout = new Viewport(global,
                new ScreenPoint(image.getWidth() / 2, image.getHeight() / 2),
                image.getWidth(), image.getHeight());

        painter = new BoundingBox(global);
    }

    public final void setPosition(ScreenPoint new_point) {
    	layout.setOrigin(new_point);
    	map.visit(this);
  	}

    public final void collectHits(Rect spot, Vector hits, int zoom) {
        if (spot.intersects(layout.getScreenRect(zoom))) {
            hits.addElement(this);
        }
    }

    public final void render(TileRenderer g, Vector hits) {
    	// tryAddHit returns false when a hit list is given and the layer is hittable, so the image
    	// is drawn only when no hits are being collected.
    	if (tryAddHit(hits)) 
        {
            g.setZoomLevel(0);
            Rect rect = layout.getScreenRect(g.zoom);
            int dx = rect.left - g.tileX;
            int dy = rect.top - g.tileY;
            g.drawImage(image, dx, dy);
            // In case the image location wraps around prime meridian we need to render it for the second time
            if (layout.wrapsAround(g.zoom)) {
                dx -= g.getWorldSize();
                g.drawImage(image, dx, dy);
            }
            g.clearTiles();
        }
    }
}
