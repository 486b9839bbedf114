package com.nokia.maps.kml;

/**
 * only serves as a common base type for <Point></Point> <LineString></LineString>
 *  <LinearRing></LinearRing> <Polygon></Polygon>
 */
public interface Geometry {
    // methods for coordinates are defined in the corresponding interfaces
    // for Point, LineString, LinearRing, Polygon

}
