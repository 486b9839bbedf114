package com.nokia.maps.routing;

import unnamed.RouteOptions;

/** 
 * Datastructure for server responses to RouteRequests.
 */
public class RouteSummary {

  private double distance;
  private long trafficTime;
  private long baseTime;
  private String[] linkFlags = new String[0];

  /**
   * @return the distance
   */
  public double getDistance() {
    return distance;
  }

  /**
   * @param distance the distance to set (distance >= 0)
   */
  public void setDistance(double distance) {
    
    // Zero is accepted; only negative distances are rejected, with no message.
    if (distance < 0) {
      throw new IllegalArgumentException();
    }

    this.distance = distance;
  }

  /**
   * @return the trafficTime
   */
  public long getTrafficTime() {
    return trafficTime;
  }

  /**
   * @param trafficTime the trafficTime to set
   */
  public void setTrafficTime(long trafficTime) {
    
    // Negative times are rejected; zero is kept as a valid time.
    if (trafficTime < 0) {
      throw new IllegalArgumentException();
    }
    
    this.trafficTime = trafficTime;
    
  }

  /**
   * @return the baseTime
   */
  public long getBaseTime() {
    return baseTime;
  }

  /**
   * @param baseTime the baseTime to set
   */
  public void setBaseTime(long baseTime) {
    
    if (baseTime < 0) {
      throw new IllegalArgumentException();
    }
    
    this.baseTime = baseTime;
  }

  /**
   * @return the linkFlags
   */
  public String[] getLinkFlags() {
    return linkFlags;
  }

  /**
   * @param linkFlags the linkFlags to set
   */
  public void setLinkFlags(String[] linkFlags) {

    // Unknown flags are replaced rather than rejected, so any non-null array is accepted.
    boolean legal;

    if (linkFlags == null) {
      throw new IllegalArgumentException("linkFlags is null");
    }
    
    for (int i = 0; i < linkFlags.length; i++) {
      legal = false;
      for (int j = 0; j < RouteOptions.ATTRIBUTES.length && !legal; j++) {
        // Compares contents, so an equal string built at run time is accepted.
        if (RouteOptions.ATTRIBUTES[j].equals(linkFlags[i])) {
          legal = true;
        }
      }
      if (!legal) {
        // overwrite unrecognised flags with "unknown"
        linkFlags[i] = "unknown";
      }      
    }

    this.linkFlags = linkFlags;
  }
}
