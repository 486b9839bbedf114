/*
 * Calculates routes through a list of waypoints, producing one Route per routing mode, either on
 * the calling thread or on a RouteRequestThread that reports to a listener. For each mode it asks
 * the route service for each consecutive pair of waypoints with a RouteTlvRequest, parses the
 * reply with RouteParser, and joins the legs with mergeRoutes. waypointParams is set when a
 * calculation starts and cleared when runCalculation ends, and starting another calculation while
 * it is set throws IllegalStateException. The static accessors let RouteRequestThread run the
 * calculation and read or clear the listener.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.ServiceError;
import com.nokia.maps.routing.Route;
import com.nokia.maps.routing.RouteListener;
import com.nokia.maps.routing.RouteManeuver;
import com.nokia.maps.routing.RouteRequest;
import com.nokia.maps.routing.RouteSegment;
import com.nokia.maps.routing.RoutingMode;
import com.nokia.maps.routing.Waypoint;
import com.nokia.maps.routing.WaypointParameterList;

import java.io.IOException;
import java.util.Vector;

public final class RouteRequestImpl implements RouteRequest {
    /**
     * Holds the thread started by the listener variant of calculateRoute; cancelCalculation
     * interrupts it and drops the reference.
     */
    private Thread worker;

    private WaypointParameterList waypointParams;
    private RoutingMode[] modes;

    /**
     * Starts as an empty array, is replaced only when runCalculation succeeds, and is set to null
     * by clear.
     */
    private Route[] routes = new Route[0];

    private RouteListener listener;

    /**
     * Runs the whole network calculation on the caller's thread while holding this object's lock,
     * so cancelCalculation and clear block until it returns.
     */
    public final synchronized Route[] calculateRoute(WaypointParameterList waypoints, RoutingMode[] modes)
            throws IOException, ServiceError {
        if (listener != null) {
            throw new IllegalStateException("already active");
        }
        if (waypoints == null) {
            throw new IllegalArgumentException("waypoints is null");
        }
        if (modes == null || modes.length <= 0) {
            throw new IllegalArgumentException("invalid mode");
        }
        // A non-null waypointParams means a calculation is still running; runCalculation clears it
        // in its finally block.
        if (this.waypointParams != null) {
            throw new IllegalStateException();
        }

        this.modes = modes;
        this.waypointParams = waypoints;
        runCalculation();

        return routes;
    }

    /**
     * Validates and stores the input, starts a RouteRequestThread and returns at once; with a null
     * listener the thread still runs but reports nothing.
     */
    public final synchronized void calculateRoute(WaypointParameterList waypoints, RoutingMode[] modes,
            RouteListener listener) {
        if (this.listener != null) {
            throw new IllegalStateException("already active");
        }

        if (waypoints == null) {
            throw new IllegalArgumentException("waypoints is null");
        }

        if (modes == null || modes.length <= 0) {
            throw new IllegalArgumentException("invalid mode");
        }

        if (this.waypointParams != null) {
            throw new IllegalStateException();
        }
        if (this.listener != null)
            throw new IllegalArgumentException("already active");

        this.listener = listener;
        this.modes = modes;
        this.waypointParams = waypoints;
        // The same object is passed in both argument positions.
        worker = new RouteRequestThread(this, this);
        worker.start();
    }

    private void runCalculation() throws IOException, ServiceError {
        Vector routesVector = new Vector();
        try {
            // Yields one merged route for each mode, in the order of the modes array.
            for (int i = 0; i < modes.length; i++) {
                GeoCoordinate[] coords = waypointParams.getWaypointCoordinates();
                Waypoint[] result = new Waypoint[coords.length];
                Route mergedRoute = null;

                // n waypoint coordinates give n - 1 legs, each a separate service request between
                // coordinate x and coordinate x + 1.
                for (int x = 0; x < coords.length - 1; x++) {
                    ServiceRequest request = new RouteTlvRequest(Services.getServiceUrls().getRouteUrl(),
                            ApplicationContext.getInstance());
                    request = new RouteTlvRequest(Services.getServiceUrls().getRouteUrl(), ApplicationContext.getInstance());
                    ((RouteTlvRequest) request).tlv.writeCoordinateField((byte) 31, coords[x]);
                    ((RouteTlvRequest) request).tlv.writeCoordinateField((byte) 32, coords[x + 1]);
                    ((RouteTlvRequest) request).applyRoutingMode(modes[i]);
                    ((RouteTlvRequest) request).addAuthParams(ApplicationContext.getInstance());
                    // A new connection is opened for each leg, and the finally block disconnects
                    // it whether parsing succeeds or throws.
                    final GeoUtils connector = ConnectionFactory.createConnection();
                    try {
                        connector.connect(request.toString());
                        ResponseStream in = new ResponseStream(connector.openInputStream2());
                        Route route = RouteParser.buildRoute(in, coords[x], coords[x + 1]);
                        // A null result from RouteParser becomes a ServiceError with code 1.
                        if (route == null) {
                            throw new ServiceError("Route calculation failed", 1);
                        }
                        // use mapped position of the waypoints
                        final GeoCoordinate[] shape = route.getShape();

                        // Mapped positions come from the ends of each leg's shape; for waypoints
                        // A, B and C, result[1] is first set from the last point of leg A to B and
                        // then replaced by the first point of leg B to C.
                        result[x] = new Waypoint();
                        result[x].setMappedPosition(shape[0]);
                        result[x].setOriginalPosition(coords[x]);
                        result[x + 1] = new Waypoint();
                        result[x + 1].setMappedPosition(shape[shape.length - 1]);
                        result[x + 1].setOriginalPosition(coords[x + 1]);
                        mergedRoute = mergeRoutes(mergedRoute, route);
                    }
                    finally {
                        connector.disconnect();
                    }
                }
                mergedRoute.setWaypoints(result);
                routesVector.addElement(mergedRoute);

                Route route = mergedRoute;

                // Every route gets the same fixed id string.
                route.setRouteId("RouteId");
                // Each route is given the mode it was calculated with.
                route.setMode(modes[i]);
                route.setBoundingBox(boundingBoxOf(route.getShape()));
            }
        }
        catch (final IOException e) {
            // An IOException is rethrown as a ServiceError with code 1, while a ServiceError
            // thrown inside the loop passes through unchanged.
            throw new ServiceError(e.toString(), 1);
        }
        finally {
            // waypointParams is cleared even on failure, so a new calculation can start; after a
            // failure routes keeps its earlier value, because routes is replaced only after the
            // loop completes.
            waypointParams = null;
        }
        routes = new Route[routesVector.size()];
        routesVector.copyInto(routes);
    }

    /**
     * Reads points[0] before the loop, so it needs at least one point; for (10, 20) and (12, 18)
     * the corners are (12, 18) and (10, 20), that is (maxLat, minLon) and (minLat, maxLon).
     */
    private static GeoBoundingBox boundingBoxOf(GeoCoordinate[] points) {
        double minLat = points[0].getLatitude();
        double maxLat = points[0].getLatitude();
        double minLon = points[0].getLongitude();
        double maxLon = points[0].getLongitude();
        for (int i = 1; i < points.length; i++) {
            final double lat = points[i].getLatitude();
            final double lon = points[i].getLongitude();
            if (lat > maxLat)
                maxLat = lat;
            else if (lat < minLat)
                minLat = lat;
            if (lon > maxLon)
                maxLon = lon;
            else if (lon < minLon)
                minLon = lon;
        }
        return new GeoBoundingBox(new GeoCoordinate(maxLat, minLon, Float.NaN), new GeoCoordinate(minLat, maxLon,
                Float.NaN));
    }

    /**
     * With a null first route the second is returned unchanged; otherwise shapes of 3 and 4 points
     * give 3 + 4 - 1 = 6 points, because the second shape's first point is left out.
     */
    private static Route mergeRoutes(Route route1, Route route2) {
        if (route1 == null)
            return route2;
        final GeoCoordinate[] merged = new GeoCoordinate[route1.getShape().length + route2.getShape().length - 1];
        final GeoCoordinate[] shape1 = route1.getShape();
        for (int i = 0; i < shape1.length; i++)
            merged[i] = shape1[i];
        final int idx1 = shape1.length - 1;
        final GeoCoordinate[] shape2 = route2.getShape();
        for (int i = 1; i < shape2.length; i++)
            merged[idx1 + i] = shape2[i];
        final Route result = new Route();
        result.setShape(merged);
        result.setFirstManeuver(route1.getFirstManeuver());
        // Walks to the end of route1's maneuver chain and attaches route2's first maneuver there,
        // which changes route1's maneuver objects that the new Route shares.
        RouteManeuver lastFrom1 = result.getFirstManeuver();
        while (lastFrom1.getNextManeuver() != null)
            lastFrom1 = lastFrom1.getNextManeuver();
        lastFrom1.setNextManeuver(route2.getFirstManeuver());
        result.setFirstSegment(route1.getFirstSegment());
        // Joins the segment chains the same way as the maneuvers, so route1 must have at least one
        // segment.
        RouteSegment lastSegFrom1 = result.getFirstSegment();
        while (lastSegFrom1.getNextSegment() != null)
            lastSegFrom1 = lastSegFrom1.getNextSegment();
        lastSegFrom1.setNextSegment(route2.getFirstSegment());
        return result;
    }

    /**
     * With the listener cleared, the worker finds no listener when it finishes and reports
     * nothing; the calculation clears waypointParams itself when it ends.
     */
    public final synchronized void cancelCalculation() {
        listener = null;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    /**
     * Leaves the worker running; after this call getRoutes returns null until a calculation
     * succeeds.
     */
    public final synchronized void clear() {
        routes = null;
        listener = null;
        modes = null;
        waypointParams = null;
    }

    /**
     * These package-level static accessors are how RouteRequestThread reaches the private method
     * and the listener field.
     */
    static void runCalculation(RouteRequestImpl request) throws IOException, ServiceError {
        request.runCalculation();
    }

    static RouteListener getListener(RouteRequestImpl request) {
        return request.listener;
    }

    static Route[] getRoutes(RouteRequestImpl request) {
        return request.routes;
    }

    /**
     * Always returns null, so callers use the listener they read beforehand.
     */
    static RouteListener clearListener(RouteRequestImpl request) {
        request.listener = null;
        return null;
    }

}
