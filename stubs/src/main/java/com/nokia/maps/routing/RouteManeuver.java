// Stand-in for the map library's RouteManeuver: one turn instruction of a route, linked to the next one. Of
// what the app sets, the distances and the next maneuver are read back.
package com.nokia.maps.routing;

import com.nokia.maps.common.GeoCoordinate;

public class RouteManeuver {
    /** Metres from the start of the route, from the previous maneuver, and to the next one. */
    public int distanceFromStart;
    public int distanceFromPrevious;
    public int length;

    private RouteManeuver next;

    public void setPosition(GeoCoordinate position) {
    }

    public void setTime(long time) {
    }

    public void setDirection(int direction) {
    }

    public void setInstruction(String instruction) {
    }

    public void setPreviousManeuver(RouteManeuver previous) {
    }

    public RouteManeuver getNextManeuver() {
        return next;
    }

    public void setNextManeuver(RouteManeuver next) {
        this.next = next;
    }
}
