/*
 * Returns a new RouteRequestImpl on every call, for use through the RouteFactory type.
 */
package unnamed;

import com.nokia.maps.routing.RouteFactory;
import com.nokia.maps.routing.RouteRequest;

public final class RouteRequestFactory extends RouteFactory {
    public final RouteRequest createRouteRequest() {
        return new RouteRequestImpl();
    }
}
