// Stand-in for the map library's RouteManeuver: one turn instruction of a route, linked to the next and previous ones.
package com.nokia.maps.routing;

import com.nokia.maps.common.GeoCoordinate;

public class RouteManeuver {
    /** Metres from the start of the route, from the previous maneuver, and to the next one. */
    public int distanceFromStart;
    public int distanceFromPrevious;
    public int length;

    private GeoCoordinate position;
    private long time;
    private int direction;
    private String instruction;
    private RouteManeuver previous;
    private RouteManeuver next;

    public void setPosition(GeoCoordinate position) {
        this.position = position;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setPreviousManeuver(RouteManeuver previous) {
        this.previous = previous;
    }

    public RouteManeuver getNextManeuver() {
        return next;
    }

    public void setNextManeuver(RouteManeuver next) {
        this.next = next;
    }
}
