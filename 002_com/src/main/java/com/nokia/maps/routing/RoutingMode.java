package com.nokia.maps.routing;

/**
 * RoutingMode holds information about mode of transport, routing type and options for routing service.  
 */
public class RoutingMode {

  /**
   * Defaults hold when the no-argument constructor is used: type 0, no transport modes, no
   * options, traffic mode 0.
   */
  private int routingType = 0;
  private int[] transportModes = new int[0];
  private String[] routingOptions = new String[0];
  private int trafficMode = 0;

  /**
   * Creates a RoutingMode object with a given routing type, transport modes and options.
   * 
   * @param routingType 
   * Routing type.
   * 
   * @param transportModes
   * Modes for transport.
   * 
   * @param routingOptions
   * Options affecting routing.
   */
  public RoutingMode(int routingType, int[] transportModes, String[] routingOptions) {
    // Goes through the setters so the same range checks apply; an invalid argument throws before
    // the object is returned.
    setRoutingType(routingType);
    setTransportModes(transportModes);
    setRoutingOptions(routingOptions);
  }

  public RoutingMode() {}


  /**
   * Gets routing type, a value from 0 to 5. 
   * Default value is 0.
   *
   * @return
   * Routing type.
   */
  public int getRoutingType() {
    return routingType;
  }

  /** 
   * Sets the type of routing.
   * @param routingType
   * a value from 0 to 5.
   */ 
  public void setRoutingType(int routingType) {
    // Accepted range is 0 to 5 inclusive; for example 6 or -1 throws.
    if (routingType < 0 ||
        routingType > 5) {
      throw new IllegalArgumentException();
    }

    this.routingType = routingType;
  }


  /**
   * Gets the array of transport modes. Each mode is a value from 0 to 4.
   *
   * @return
   * Transport modes.
   */
  public int[] getTransportModes() {
    return transportModes;
  }

  /**
   * Sets transportation modes.
   * @param transportModes
   * array of modes, each from 0 to 4.
   */
  public void setTransportModes(int[] transportModes) {

    if (transportModes == null) {
      throw new IllegalArgumentException();
    }

    // One out-of-range entry, such as 5, rejects the whole array and keeps the previous modes; an
    // empty array is allowed.
    for (int i = 0; i < transportModes.length; i++) {
      if (transportModes[i] < 0 ||
          transportModes[i] > 4) {
        throw new IllegalArgumentException("invalid mode");
      }
    }

    this.transportModes = transportModes;
  }

  /**
   * Get an array of RoutingOptions.
   *
   * @return
   * Routing options
   */
  public String[] getRoutingOptions() {
    return routingOptions;
  }

  /**
   * Sets the routing options.
   * @param routingOptions
   * Routing options
   */
  public void setRoutingOptions(String[] routingOptions) {

    if (routingOptions == null) {
      throw new IllegalArgumentException();
    }

    // every option must be one of the known option strings
    for (int i = 0; i < routingOptions.length; i++) {
      String s = routingOptions[i];
      // Compares contents, so an equal string built at run time passes as well as a literal.
      if (!"avoidTollroad".equals(s) &&
          !"avoidMotorway".equals(s) &&
          !"avoidBoatFerry".equals(s) &&
          !"avoidRailFerry".equals(s) &&
          !"avoidPublicTransport".equals(s) &&
          !"avoidTunnel".equals(s) && 
          !"avoidDirtRoad".equals(s) && 
          !"avoidPark".equals(s) &&
          !"preferHOVLane".equals(s) &&
          !"avoidStairs".equals(s)) {
        throw new IllegalArgumentException("invalid option: " + s);
      }
    }

    this.routingOptions = routingOptions;
    
  }
  
  /**
   * Get the traffic mode.
   * 
   * @return
   * trafficMode
   * 
   */
  public int getTrafficMode() {
    
    return trafficMode;
    
  }
  
 /**
  * Sets traffic mode.
  * 
  * @param trafficMode
  * trafficMode, one of 0, 1 or 2
  */
 public void setTrafficMode(int trafficMode) {
   
   // Only 0, 1 and 2 are accepted; the constructor never sets this, so it stays 0 unless changed
   // here.
   if(trafficMode != 2 && trafficMode != 1 &&
       trafficMode != 0) {
     
     throw new IllegalArgumentException("Illegal traffic mode.");
     
   }
   
   this.trafficMode = trafficMode;
     }
}
