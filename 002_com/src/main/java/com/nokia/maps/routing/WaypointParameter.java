package com.nokia.maps.routing;

import com.nokia.maps.common.GeoCoordinate;

/**
 * Class to define routing service request parameters for waypoints.
 * 
 */
public class WaypointParameter {
  /**
   * The position may be null; neither the constructor nor setPosition checks it.
   */
  private GeoCoordinate position;
  /**
   * Heading and transit radius default to 0 until set.
   */
  private double heading;
  private double transitRadius;

  /**
   * 
   * @param position
   * the position of the waypoint.
   */
  public WaypointParameter(GeoCoordinate position) {
    this.position = position;
  }

  /**
   * Returns the waypoint position.
   * @return
   * position of the waypoint.
   */
  public GeoCoordinate getPosition() {
    return position;
  }

  /**
   * Sets the waypoint position.
   * @param position
   * position of the waypoint.
   */
  public void setPosition(GeoCoordinate position) {
    this.position = position;
  }

  /**
   * Gets the heading value for routing. 
   * @return
   * heading in degrees.
   */
  public double getHeading() {
    return heading;
  }

  /** 
   * Sets the heading value for routing.
   * @param heading
   * heading in degrees, with range [0.0, 360.0]
   */
  public void setHeading(double heading) {
    // Both ends are inclusive, so 0 and 360 are both accepted; NaN fails neither comparison and is
    // stored.
    if (heading < 0 || heading > 360) {
      throw new IllegalArgumentException("Invalid heading: " + heading);
    }
    this.heading = heading;
  }

  /**
   * Gets the transit radius used for routing.
   * @return
   * transit radius
   */
  public double getTransitRadius() {
    return transitRadius;
  }

  /**
   * Sets the transit radius used for routing.
   * @param transitRadius 
   * the transit radius.
   */
  public void setTransitRadius(double transitRadius) {
    // No range check: negative or NaN radii are stored as given.
    this.transitRadius = transitRadius;
  }
}
