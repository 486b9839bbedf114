package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapMarker;
import com.nokia.maps.map.Point;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A map marker drawn as an icon that is anchored at a geo coordinate.
 */
public final class MarkerObject extends MapObject2 implements MapMarker {

    private MarkerPlacement markerGeometry;
    private Image icon;

    /**
     * Constructor
     *
     * @param geoCoordinate coordinates where marker will be put on map
     * @param image         icon of the marker
     * @param layer2        the layer that owns the marker
     */
    public MarkerObject(GeoCoordinate geoCoordinate, Image image, MapLayer layer2) {
        super(layer2);
        this.icon = image;
        // A new marker starts dirty so that it is placed on the first render.
        this.hitCollecting = true;
        // The default anchor is the icon centre, for example (8,8) for a 16 by 16 icon.
        int w = image.getWidth() / 2;
        int h = image.getHeight() / 2;
        this.markerGeometry = new MarkerPlacement(geoCoordinate, new Point(w, h), image.getWidth(), image.getHeight());
        // The bounding box is a single point, so moving the marker depends on MarkerPlacement
        // rather than on this box.
        this.boundingBox = new GeoBoundingBox(geoCoordinate);
    }

    public final GeoCoordinate getCoordinate() {
        return this.markerGeometry.anchor.toGeoCoordinate();
    }

    public final void setCoordinate(GeoCoordinate geoCoordinate) {
        this.markerGeometry.setCoordinate(geoCoordinate);
        layer.onObjectChanged(this);
    }


    public final Point getAnchor() {
        return markerGeometry.origin;
    }

    /**
     * Sets the anchor of the marker and invalidates the marker in its layer.
     */
    public final void setAnchor(Point newAnchor) {
        this.markerGeometry.setOrigin(newAnchor);
        layer.onObjectChanged(this);
    }

    public final void draw(RenderContext renderContext, Vector vector) {
        if (!collectHit(vector)) return;
        renderContext.setColor(0);
        MarkerObject marker = this;
        Rect screenRect = markerGeometry.getTileBounds(renderContext.zoom);
        int offsetX = renderContext.originX;
        int offsetY = renderContext.originY;
        int x = screenRect.left - offsetX;
        int y = screenRect.top - offsetY;
        renderContext.drawImage(marker.icon, x, y);
        // A marker that crosses the wrap line is drawn a second time, one context width to the
        // left.
        if (marker.markerGeometry.crossesDateline(renderContext.zoom))
            renderContext.drawImage(marker.icon, x - renderContext.getPixelSize(), y);
        renderContext.clearTarget();
    }

    @Override
    public final void collectTileHits(Rect rect, Vector vector, int level) {
        // The marker's rectangle is taken at the given level, and is tested only by corner
        // intersection with the area.
        Rect boundingRect = markerGeometry.getTileBounds(level);
        if (rect.intersects(boundingRect))
            vector.addElement(this);
    }


    public final void setVisible(boolean visible) {
        if (isVisible() != visible) {
            super.setVisible(visible);
            layer.onObjectChanged(this);
        }
    }
}
