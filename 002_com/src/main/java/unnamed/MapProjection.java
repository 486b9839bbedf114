package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.Point;

/**
 * Projects geo coordinates to pixels of a map view and back.
 * <br/>
 * Usage: initialize with the tile size, then call setViewSize and setCenter.
 * <br/>
 * The offsets (offsetX, offsetY) are the pixel coordinates of the top left corner
 * of the view relative to the top left corner of the world at the current zoom level.
 */
public abstract class MapProjection {

    public static int tileSize;
    public static int cacheSize;

    public int viewWidth;
    public int viewHeight;
    public int zoomLevel;
    public int offsetX;
    public int offsetY;
    public int worldSize;

    /**
     * tileSize and cacheSize are static, so creating any projection resets them for all instances.
     */
    public MapProjection(int tSize) {
        cacheSize = 20;
        tileSize = tSize;
        int initialZoom = 0;
        zoomLevel = initialZoom;
        // At zoom 0 the world is a single tile, for example 256 by 256 pixels.
        worldSize = (1 << zoomLevel) * tileSize;
    }

    public final void setViewSize(int newWidth, int newHeight) {
        this.viewWidth = newWidth;
        this.viewHeight = newHeight;
        // Moves the offset so that a world centred in the old view stays centred in the new one.
        // This must be called before setCenter, which then overwrites the offsets.
        this.offsetX = this.offsetX - (viewWidth / 2 - worldSize / 2);
        this.offsetY = this.offsetY - (viewHeight / 2 - worldSize / 2);
    }

    /**
     * Calculates the pixel coordinates of the given geo coordinate relative to the
     * top left corner of this map view. Points outside of the view give coordinates
     * that are negative or beyond the view size.
     *
     * @param geoCoordinate the coordinate to project
     * @return the projected point
     */
    public final Point project(GeoCoordinate geoCoordinate) {
        Point point = new Point(0, 0);

        // Maps longitude -180..180 to 0..1. Longitude 90 gives (1 + 0.5) / 2 = 0.75.
        double x = (1L + geoCoordinate.getLongitude() / 180L) / 2L;
        double y = (1L + GeoUtils.mercatorY(geoCoordinate.getLatitude())) / 2L;

        double tempSize = tileSize * (1 << zoomLevel);
        point.setX(GeoUtils.round(x * tempSize));
        // The screen y axis points down, so the Mercator fraction is flipped. A northern latitude
        // ends up with a small pixel y.
        point.setY(GeoUtils.round((1 - y) * tempSize));

        point.setX(point.getX() - offsetX);
        point.setY(point.getY() - offsetY);

        return point;
    }

    /**
     * @return the visible area in world pixels. The left edge is wrapped into
     * [0, worldSize), a negative top edge is clamped to 0.
     */
    public final Rect getViewRect() {
        Rect rect = new Rect();
        // The Java % operator keeps the sign of the dividend, hence the fix-up to a non-negative
        // left edge below. For example, -10 with a 256 pixel world gives 246.
        rect.left = offsetX % worldSize;
        rect.top = offsetY % worldSize;
        if (rect.left < 0)
            rect.left = worldSize + rect.left;
        if (rect.top < 0)
            rect.top = 0;
        // The right edge may come out smaller than left once the view crosses the wrap line. The
        // bottom edge is capped at worldSize.
        rect.wrapExtent(viewWidth, viewHeight, worldSize);
        return rect;
    }

    /**
     * Returns the part of the view that is covered by the world, in view pixels.
     *
     * @return the covered rectangle
     */
    public final Rect getTileRect() {
        Rect rect = new Rect();
        rect.right = viewWidth;
        rect.bottom = viewHeight;
        if (offsetY < 0)
            rect.top = -offsetY;
        // When the world ends above the bottom of the view, the covered area stops at the world's
        // bottom edge.
        if (worldSize - offsetY < viewHeight)
            rect.bottom = worldSize - offsetY;
        return rect;
    }


    public final GeoBoundingBox getBoundingBox() {
        Rect rect = getViewRect();
        // A view that wraps, or that is as wide as the world, is widened to the full longitude
        // range rather than split into two boxes.
        if (worldSize <= rect.right - rect.left || worldSize <= rect.right) {
            rect.right = worldSize;
            rect.left = 0;
        }
        GeoCoordinate p1 = pixelToGeoCoordinate(rect.left, rect.top);
        GeoCoordinate p2 = pixelToGeoCoordinate(rect.right, rect.bottom);
        return new GeoBoundingBox(p1, p2);
    }

    /**
     * Sets the center of the map to the given geo coordinate at the current
     * zoom level.
     */
    public final synchronized void setCenter(GeoCoordinate geoCoordinate) {
        double relX = (1L + geoCoordinate.getLongitude() / 180L) / 2L;
        double relY = (1L + GeoUtils.mercatorY(geoCoordinate.getLatitude())) / 2L;
        double pixelX = worldSize * relX;
        int offsetCenterX = viewWidth / 2;
        double pixelY = worldSize * (1L - relY);
        int offsetCenterY = viewHeight / 2;
        // The offsets are truncated to int; they may be negative when the point is near an edge.
        offsetX = (int) pixelX - offsetCenterX;
        offsetY = (int) pixelY - offsetCenterY;
    }

    /**
     * Converts world pixel coordinates to a geo coordinate.
     *
     * @param xx x coordinate in world pixels
     * @param yy y coordinate in world pixels
     * @return GeoCoordinate for the given pixels
     */
    private GeoCoordinate pixelToGeoCoordinate(int xx, int yy) {
        double size = worldSize;
        double x = xx / size;
        double y = yy / size;
        // Reverses the steps in project: the pixel fraction goes back to a Mercator y in the -1..1
        // range, then to a latitude.
        double x1 = (1.0 - y) * 2.0 - 1.0;
        double latitude = GeoUtils.latitudeFromMercatorY(x1);
        double x2 = x * 2.0 - 1.0;
        double longitude = x2 * 180.0;
        return new GeoCoordinate(latitude, longitude, Float.NaN);
    }

    public final Point wrapPoint(Point point) {
        int newX = wrapX(point.getX());
        int newY = clampY(point.getY());
        return new Point(newX, newY);
    }


    private int wrapX(int x) {
        int wrapped = (offsetX + x) % worldSize;
        if (wrapped < 0)
            wrapped += worldSize;
        return wrapped;
    }

    private int clampY(int y) {
        // Clamps to the last pixel row, worldSize - 1, so latitude stays within the projected
        // range.
        return Math.min(Math.max(0, offsetY + y), worldSize - 1);
    }

    /**
     * @param x : x coordinate of the point in view pixels
     * @param y : y coordinate of the point in view pixels
     * @return geocoordinates that lie at (x,y); x wraps around the world, y is clamped to it
     */
    public final GeoCoordinate toGeoCoordinate(int x, int y) {
        return pixelToGeoCoordinate(wrapX(x), clampY(y));
    }


    /**
     * Undoes the vertical move deltaY when the vertical center of the view
     * lies outside of the world.
     *
     * @param deltaX horizontal change of offsetX
     * @param deltaY vertical change of offsetY
     */
    public synchronized void panBy(int deltaX, int deltaY) {
        // Reverts only the vertical part of a move that has already been applied. The horizontal
        // change and the wrapping are handled by the subclass.
        if (offsetY + viewHeight / 2 > worldSize) {
            offsetY -= deltaY;
            return;
        }
        if (offsetY < -viewHeight / 2) {
            offsetY -= deltaY;
        }
    }
}
