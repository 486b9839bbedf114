package com.nokia.maps.routing;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.Location;
import com.nokia.maps.common.Place;

import java.util.Vector;

/**
 * Class defining a list of waypoints to send to the routing service when calculation a route.
 * 
 */
public class WaypointParameterList {

  /**
   * Raw Vector of GeoCoordinate in insertion order; duplicates are kept.
   */
  private Vector coordinates = new Vector();

  /**
   * Adds a Waypoint at the end of the list given a geocoordinate.
   * 
   * @param coordinate
   * the waypoint coordinate, not null.
   */
  public void addCoordinate(GeoCoordinate coordinate) {

    if (coordinate == null) {
      throw new IllegalArgumentException("coordinate is null");
    }

    coordinates.addElement(coordinate);
  }

  /**
   * Adds the places geoposition as a waypoint.<br/>
   * 
   * If place contains many locations, all of them are added to the WaypointParameterList in the same
   * order as they are in place.<br/>
   * 
   * @param place
   * the place whose locations are added, not null.
   */
  public void addPlace(Place place) {
    Location[] locations;

    if (place == null) {
      throw new IllegalArgumentException("place is null");
    }

    // A place without a locations array is rejected, while an empty array adds nothing.
    if ((locations = place.getLocations()) == null) {
      throw new IllegalArgumentException("locations is null");
    }

    // A null entry throws from addLocation partway, leaving the earlier locations of this place
    // already added.
    for (int i = 0; i < locations.length; i++) {
      addLocation(locations[i]);
    }
  }

  /**
   * Uses the location's displayPosition as the waypoint position.
   * 
   * @param location
   * @see com.nokia.maps.common.Location#getDisplayPosition()
   */
  public void addLocation(Location location) {

    if (location == null) {
      throw new IllegalArgumentException("location is null");
    }

    // The display position is added unchecked, so a location with no display position adds a null
    // entry.
    coordinates.addElement(location.getDisplayPosition());
  }

  /**
   * Returns all waypoint coordinates in the order they were added.
   * 
   * @return
   * all waypoint coordinates in an array.
   */
  public GeoCoordinate[] getWaypointCoordinates() {
    // Returns a fresh array each time; for an empty list it has length 0, never null.
    GeoCoordinate[] coords = new GeoCoordinate[coordinates.size()];
    coordinates.copyInto(coords);
    return coords;
  }
}
