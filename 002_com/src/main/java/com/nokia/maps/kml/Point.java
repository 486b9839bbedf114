package com.nokia.maps.kml;

/**
 * POINT represents single point  geometries
 */
public interface Point  extends Geometry {
    /**
     * The coordinates are raw text in longitude, latitude, optional altitude order.
     */
    public static final String ELEMENT = "Point";
    /**
     * geographic coordinate of the point, given as
     * longitude, latitude, [altitude].
     * @return the coordinates
     */
    String getCoordinates();
}
