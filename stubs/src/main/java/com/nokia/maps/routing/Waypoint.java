// Stand-in for the map library's Waypoint: a route stop as asked for and as mapped onto the road network.
package com.nokia.maps.routing;

import com.nokia.maps.common.GeoCoordinate;

public class Waypoint {
    private GeoCoordinate originalPosition;
    private GeoCoordinate mappedPosition;

    public void setOriginalPosition(GeoCoordinate position) {
        this.originalPosition = position;
    }

    public void setMappedPosition(GeoCoordinate position) {
        this.mappedPosition = position;
    }
}
