package com.nokia.maps.routing;

import unnamed.RouteRequestFactory;

/**
 * Factory class for creating RouteRequest objects.
 */
public abstract class RouteFactory {
 
  /**
   * Lazily created and not synchronized, so two threads calling getInstance at once may each build
   * a factory.
   */
  private static RouteFactory instance = null;
 
  public RouteFactory() {
  }


  /**
   * Gets the shared RouteFactory instance, creating it on first use.
   * 
   */
  public static RouteFactory getInstance() {
    if (instance == null ) {
      // The concrete factory is always RouteRequestFactory; subclasses made elsewhere are never
      // installed here.
      instance = new RouteRequestFactory();
    }
    return instance;
  }

  /**
   * Creates and returns a RouteRequest object.
   * @return RouteRequest
   */
  public abstract RouteRequest createRouteRequest();  
  
}
