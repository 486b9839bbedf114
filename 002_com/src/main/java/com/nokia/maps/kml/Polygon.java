package com.nokia.maps.kml;

/**
 * Polygon represents closed polygon geometries
 */

public interface Polygon extends Geometry {
    /**
     * The tags wrapping the boundaries. The outer boundary is a single ring, while the inner
     * boundary may repeat for holes.
     */
    public static final String ELEMENT = "Polygon";
    public static final String OUTER_BOUNDARY = "outerBoundaryIs";
    public static final String INNER_BOUNDARY = "innerBoundaryIs";
    
    /**
     * outer boundary is represented by a LinearRing object
     * @return Polygon outer border
     */
    LinearRing getOuterBoundary();

    /**
     * Array of inner borders represented by LinearRing objects
     * @return Array of linearRings
     */
    LinearRing[] getInnerBoundaries();
}
