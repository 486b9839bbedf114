/*
 * Keeps a circle on a map layer as a geo center and a radius, with a geo bounding box that
 * updateBounds rebuilds whenever either changes. draw fills the screen rectangle of that box.
 * collectTileHits adds the circle to a hit vector when its box lies inside or overlaps a query
 * rectangle, or when the query area's center is within the radius.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapCircle;
import com.nokia.maps.map.Point;

import java.util.Vector;

/**
 * A map circle with a center and a radius.
 */
public final class CircleObject extends MapShape implements MapCircle {

    private GeoCoordinate center;
    /**
     * Compared directly with the result of GeoUtils.distance in collectTileHits, so it uses that
     * method's unit.
     */
    private double radius;

    public CircleObject(double radius, GeoCoordinate center, MapLayer layer) {
        super(layer);
        this.center = center;
        this.radius = radius;
        updateBounds();
    }

    private void updateBounds() {
        GeoCoordinate north = GeoUtils.destination(center, radius, 0);
        GeoCoordinate east = GeoUtils.destination(center, radius, 90);
        GeoCoordinate south = GeoUtils.destination(center, radius, 180);
        GeoCoordinate west = GeoUtils.destination(center, radius, 270);

        // The top left corner takes the latitude reached at 0 and the longitude reached at 270;
        // the bottom right takes the latitude at 180 and the longitude at 90. Altitude is left as
        // NaN.
        this.boundingBox = new GeoBoundingBox(new GeoCoordinate(north.getLatitude(),
                west.getLongitude(), Float.NaN),
                new GeoCoordinate(south.getLatitude(), east.getLongitude(), Float.NaN));
    }

    public final GeoCoordinate getCenter() {
        return this.center;
    }

    public final void setCenter(GeoCoordinate center) {
        this.center = center;
        // Bounds are rebuilt before the layer is notified, so the layer already sees the box of
        // the new center.
        updateBounds();
        layer.onObjectChanged(this);
    }

    public final double getRadius() {
        return radius;
    }

    public final void setRadius(double radius) {
        this.radius = radius;
        updateBounds();
        layer.onObjectChanged(this);
    }


    /**
     * Fills the screen rectangle of the circle's bounding box. When the rectangle
     * wraps around the world it is drawn a second time, shifted left by the width
     * of the render context.
     */
    @Override
    public final void draw(RenderContext renderContext, Vector vector) {
        if (!collectHit(vector)) return;
        renderContext.setColor(getColor());
        int offsetX = renderContext.originX;
        int offsetY = renderContext.originY;
        MapObject2 shape = this;
        RenderContext canvas = renderContext;

        ScreenPoint topLeft = new ScreenPoint((shape.getBoundingBox()).getTopLeft());
        ScreenPoint bottomRight = new ScreenPoint((shape.getBoundingBox()).getBottomRight());

        int left = topLeft.getXAt(canvas.zoom);
        int top = topLeft.getYAt(canvas.zoom);
        int right = bottomRight.getXAt(canvas.zoom);
        int bottom = bottomRight.getYAt(canvas.zoom);
        int x = left - offsetX;
        int y = top - offsetY;
        int width = right - left;
        // A negative width means the box crosses the wrap edge, and adding the world width gives
        // the real span: left 250, right 10 and pixel size 256 give width 16.
        if (width < 0)
            width += canvas.getPixelSize();
        int height = bottom - top;
        canvas.fillRect(x, y, width, height);
        // Fills the wrapped part again one world width to the left; with the numbers above the
        // second rectangle starts 256 pixels left of x.
        if (right - left < 0)
            canvas.fillRect(x - canvas.getPixelSize(), y, width, height);
        renderContext.clearTarget();
    }


    @Override
    public final void collectTileHits(Rect rect, Vector vector, int wrapLimit) {
        //find the bounding rectangle of the circle
        Point point1 = new ScreenPoint(getBoundingBox().getTopLeft());
        Point point2 = new ScreenPoint(getBoundingBox().getBottomRight());
        Rect rect1 = new Rect(point1.getX(), point1.getY(), point2.getX(), point2.getY());
        ScreenPoint screenPoint = new ScreenPoint(rect.left, rect.top, wrapLimit);
        ScreenPoint screenPoint1 = new ScreenPoint(rect.right, rect.bottom, wrapLimit);
        Rect r = new Rect();
        r.left = (screenPoint.getX());
        r.top = (screenPoint.getY());
        r.right = (screenPoint1.getX());
        r.bottom = (screenPoint1.getY());
        boolean inside = false;
        if (r.contains(rect1.left, rect1.top) && r.contains(rect1.right, rect1.bottom))
            inside = true;
        // Rect.intersects only tests whether a corner of one rectangle lies in the other, so a
        // query area crossing the box with no shared corner reaches this distance test.
        if (!inside && !r.intersects(rect1)) {
            // no corner overlaps: check whether the rectangle's center lies within the radius
            Rect r1 = r;
            CircleObject _this = this;
            ScreenPoint point = new ScreenPoint(r1.left, r1.top);
            ScreenPoint point3 = new ScreenPoint(r1.right, r1.bottom);
            GeoBoundingBox boundingBox = new GeoBoundingBox(point.toGeoCoordinate(), point3.toGeoCoordinate());
            GeoCoordinate geoCoordinate = boundingBox.getCenter();
            double distance = GeoUtils.distance(_this.getCenter(), geoCoordinate);

            // The comparison is inclusive, so a center exactly one radius away still counts as a
            // hit.
            boolean withinRadius = distance <= _this.radius;

            if (!withinRadius)
                return;
        }
        vector.addElement(this);
    }

}
