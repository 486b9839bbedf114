// Stand-in for the map library's RouteSegment: a stretch of a route (shape, length, travel time, its maneuver).
package com.nokia.maps.routing;

import com.nokia.maps.common.GeoCoordinate;

public class RouteSegment {
    private GeoCoordinate[] shape;
    private double length;
    private long travelTime;
    private RouteManeuver maneuver;
    private RouteSegment next;

    public GeoCoordinate[] getShape() {
        return shape;
    }

    public void setShape(GeoCoordinate[] shape) {
        this.shape = shape;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public long getTravelTime() {
        return travelTime;
    }

    public void setTravelTime(long travelTime) {
        this.travelTime = travelTime;
    }

    public RouteManeuver getManeuver() {
        return maneuver;
    }

    public void setManeuver(RouteManeuver maneuver) {
        this.maneuver = maneuver;
    }

    public RouteSegment getNextSegment() {
        return next;
    }

    public void setNextSegment(RouteSegment next) {
        this.next = next;
    }
}
