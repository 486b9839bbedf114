// Stand-in for the map library's MapCircle: a circle on the map.
package com.nokia.maps.map;

import com.nokia.maps.common.GeoCoordinate;

public interface MapCircle extends MapObject {
    GeoCoordinate getCenter();

    void setCenter(GeoCoordinate center);

    double getRadius();

    void setRadius(double radius);
}
