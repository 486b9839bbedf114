// Stand-in for the map library's GeoBoundingBox: a latitude/longitude rectangle (top left, bottom right).
package com.nokia.maps.common;

public final class GeoBoundingBox implements GeoArea {
    private final GeoCoordinate topLeft;
    private final GeoCoordinate bottomRight;

    public GeoBoundingBox(GeoCoordinate point) {
        this(point, point);
    }

    public GeoBoundingBox(GeoCoordinate topLeft, GeoCoordinate bottomRight) {
        this.topLeft = new GeoCoordinate(topLeft);
        this.bottomRight = new GeoCoordinate(bottomRight);
    }

    public final GeoCoordinate getTopLeft() {
        return new GeoCoordinate(topLeft);
    }

    public final GeoCoordinate getBottomRight() {
        return new GeoCoordinate(bottomRight);
    }

    public final GeoCoordinate getCenter() {
        return new GeoCoordinate((topLeft.getLatitude() + bottomRight.getLatitude()) / 2,
                topLeft.getLongitude() + getWidth() / 2, 0f);
    }

    /** Width in degrees of longitude (a box may cross the 180th meridian). */
    public final double getWidth() {
        double w = bottomRight.getLongitude() - topLeft.getLongitude();
        return w < 0 ? w + 360 : w;
    }

    /** Height in degrees of latitude. */
    public final double getHeight() {
        return topLeft.getLatitude() - bottomRight.getLatitude();
    }

    public final boolean contains(GeoCoordinate c) {
        double lat = c.getLatitude();
        if (lat > topLeft.getLatitude() || lat < bottomRight.getLatitude()) {
            return false;
        }
        double dLon = c.getLongitude() - topLeft.getLongitude();
        if (dLon < 0) {
            dLon += 360;
        }
        return dLon <= getWidth();
    }

    public final boolean intersects(GeoBoundingBox other) {
        if (other.bottomRight.getLatitude() > topLeft.getLatitude() || other.topLeft.getLatitude() < bottomRight.getLatitude()) {
            return false;
        }
        return contains(new GeoCoordinate(topLeft.getLatitude(), other.topLeft.getLongitude(), 0f))
                || other.contains(new GeoCoordinate(other.topLeft.getLatitude(), topLeft.getLongitude(), 0f));
    }

    /** The smallest box (not crossing the 180th meridian) that holds both boxes. */
    public final GeoBoundingBox merge(GeoBoundingBox other) {
        if (other == null) {
            return this;
        }
        GeoCoordinate tl = new GeoCoordinate(Math.max(topLeft.getLatitude(), other.topLeft.getLatitude()),
                Math.min(topLeft.getLongitude(), other.topLeft.getLongitude()), 0f);
        GeoCoordinate br = new GeoCoordinate(Math.min(bottomRight.getLatitude(), other.bottomRight.getLatitude()),
                Math.max(bottomRight.getLongitude(), other.bottomRight.getLongitude()), 0f);
        return new GeoBoundingBox(tl, br);
    }

    public final boolean isValid() {
        return topLeft.getLatitude() >= bottomRight.getLatitude();
    }
}
