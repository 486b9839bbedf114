package com.nokia.maps.kml;

/**
 * LinearRing represents line geometries - closed LineString geometries.
 */
public interface LinearRing extends Geometry {
    /**
     * A closed LineString. The coordinates are kept as raw text.
     */
    public static final String ELEMENT = "LinearRing";
    /**
     * Coordinates
     * @return the coordinates
     */
    String getCoordinates();
}
