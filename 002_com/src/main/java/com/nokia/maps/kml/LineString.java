package com.nokia.maps.kml;

/**
 * LineString represents line  geometries
 */
public interface LineString extends Geometry {
    /**
     * The coordinates are returned as the unparsed KML text.
     */
    public static final String ELEMENT = "LineString";
    /**
     * coordinates
     * @return the coordinates
     */
    String getCoordinates();
}
