package com.nokia.maps.routing;

/**
 * Receives the result of an asynchronous calculateRoute call, either the routes or the error.
 */
public interface RouteListener {
  /** 
   * Called when the routing request has been completed.
   */
  void onRequestComplete(RouteRequest request, Route[] routes);

  /** 
   * Called when the routing request has encounter a problem. 
   */
  void onRequestError(RouteRequest request, Throwable problem);
}
