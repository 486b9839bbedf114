// Stand-in for the map library's Waypoint: a route stop as asked for and as mapped onto the road network;
// nothing reads back the positions the app sets.
package com.nokia.maps.routing;

import com.nokia.maps.common.GeoCoordinate;

public class Waypoint {
    public void setOriginalPosition(GeoCoordinate position) {
    }

    public void setMappedPosition(GeoCoordinate position) {
    }
}
