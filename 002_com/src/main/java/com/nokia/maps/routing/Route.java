package com.nokia.maps.routing;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;

/**
 * Holds one calculated route; arrays start empty rather than null, so getShape and getWaypoints
 * never return null unless set so.
 */
public class Route {
  private String routeId;
  private Waypoint[] waypoints = new Waypoint[0];
  private GeoCoordinate[] shape = new GeoCoordinate[0];
  private GeoBoundingBox boundingBox;
  private RouteSummary summary;
  private RoutingMode mode;
  private RouteSegment firstSegment;
  private RouteManeuver firstManeuver;

  public RouteSegment getFirstSegment() {
    return firstSegment;
  }

  /** 
   * Sets the first route segment in the route. 
   */
  public void setFirstSegment(RouteSegment firstSegment) {
    this.firstSegment = firstSegment;
  }
  
  public RouteManeuver getFirstManeuver() {
    return firstManeuver;
  }

  public void setFirstManeuver(RouteManeuver firstManeuver) {
    this.firstManeuver = firstManeuver;
  }

  /**
   * Returns the route id. 
   */
  public String getRouteId() {
    return routeId;
  }

  /**
   * Sets the route id. 
   */
  public void setRouteId(String routeId) {
    this.routeId = routeId;
  }

  /**
   * Returns the stored array itself, so changes by the caller alter this route.
   */
  public Waypoint[] getWaypoints() {
    return waypoints;
  }

  /**
   * @param waypoints the waypoints to set, at least two
   */
  public void setWaypoints(Waypoint[] waypoints) {
    if (waypoints == null) {
      throw new IllegalArgumentException("waypoints is null");
    }

    // A route needs a start and a destination; an array of one point is rejected here, leaving the
    // old waypoints in place.
    if (waypoints.length < 2) {
      throw new IllegalArgumentException("2 points is minimum");
    }

    this.waypoints = waypoints;
  }

  /**
   * @return the shape
   */
  public GeoCoordinate[] getShape() {
    return shape;
  }

  /**
   * @param shape the shape to set
   */
  public void setShape(GeoCoordinate[] shape) {
    if (shape == null) {
      throw new IllegalArgumentException("shape is null");
    }
    this.shape = shape;
  }

  /**
   * @return the boundingBox
   */
  public GeoBoundingBox getBoundingBox() {
    return boundingBox;
  }

  /**
   * @param boundingBox the boundingBox to set
   */
  public void setBoundingBox(GeoBoundingBox boundingBox) {
    this.boundingBox = boundingBox;
  }

  /**
   * @return the summary
   */
  public RouteSummary getSummary() {
    return summary;
  }

  /**
   * @param summary the summary to set
   */
  public void setSummary(RouteSummary summary) {
    this.summary = summary;
  }

  /**
   * @return the mode
   */
  public RoutingMode getMode() {
    return mode;
  }

  /**
   * @param mode the mode to set
   */
  public void setMode(RoutingMode mode) {
    this.mode = mode;
  }
  
  /**
   * Gets the start waypoint
   * @return start waypoint
   */
  public Waypoint getStart() {
    // Only the initial empty array can reach this, since setWaypoints never stores fewer than two
    // points.
    if (waypoints.length < 2) {
      throw new IllegalStateException("no waypoints");
    }
    
    return waypoints[0];
  }
  
  /**
   * Gets the destination waypoint
   * @return destination waypoint
   */
  public Waypoint getDestination() {
    if (waypoints.length < 2) {
      throw new IllegalStateException("no waypoints");
    }
    
    // With three waypoints this returns index 2; any middle entries are via points.
    return waypoints[waypoints.length - 1];
  }
}
