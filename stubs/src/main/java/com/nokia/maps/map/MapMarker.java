// Stand-in for the map library's MapMarker: an image placed on the map at a coordinate.
package com.nokia.maps.map;

import com.nokia.maps.common.GeoCoordinate;

public interface MapMarker extends MapObject {
    GeoCoordinate getCoordinate();

    void setCoordinate(GeoCoordinate coordinate);

    Point getAnchor();

    /** The pixel of the image that sits on the coordinate. */
    void setAnchor(Point anchor);
}
