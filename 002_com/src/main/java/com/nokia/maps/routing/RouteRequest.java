/*
 * Routing requests turn a waypoint list and routing modes into routes, either returned directly or
 * delivered to a RouteListener.
 */
package com.nokia.maps.routing;

import com.nokia.maps.common.ServiceError;

import java.io.IOException;

public interface RouteRequest {

  Route[] calculateRoute(WaypointParameterList waypointList,RoutingMode[] modes) throws IOException, ServiceError;

  void calculateRoute(WaypointParameterList waypointList,RoutingMode[] modes,RouteListener listener);

  void cancelCalculation();

  void clear();

}
