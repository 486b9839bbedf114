// Stand-in for the map library's MapPolyline: a line through several coordinates.
package com.nokia.maps.map;

import com.nokia.maps.common.GeoCoordinate;

public interface MapPolyline extends MapObject {
    void setColor(int color);

    GeoCoordinate getNearest(GeoCoordinate coordinate);

    int getNearestIndex(GeoCoordinate coordinate);
}
