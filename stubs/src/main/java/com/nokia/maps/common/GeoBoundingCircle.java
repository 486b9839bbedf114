// Stand-in for the map library's GeoBoundingCircle: a centre and a radius in metres.
package com.nokia.maps.common;

public final class GeoBoundingCircle implements GeoArea {
    private final GeoCoordinate center;
    private final double radius;

    public GeoBoundingCircle(GeoCoordinate center, double radius) {
        this.center = center;
        this.radius = radius;
    }

    public final GeoCoordinate getCenter() {
        return center;
    }

    public final double getRadius() {
        return radius;
    }

    public final boolean contains(GeoCoordinate coordinate) {
        return center.distanceTo(coordinate) <= radius;
    }

    public final boolean isValid() {
        return center != null && radius > 0;
    }
}
