/*
 * Returns a new request object on every call, so requests made through the factory never share
 * listener, limit or connection state.
 */
package unnamed;

import com.nokia.maps.search.GeocodeRequest;
import com.nokia.maps.search.PlaceSearchRequest;
import com.nokia.maps.search.ReverseGeocodeRequest;
import com.nokia.maps.search.SearchFactory;

public final class SearchFactoryImpl extends SearchFactory
{
  public final GeocodeRequest createGeocodeRequest() {
    return new GeocodeRequestImpl();
  }

  public final ReverseGeocodeRequest createReverseGeocodeRequest() {
    return new ReverseGeocodeRequestImpl();
  }

  public final PlaceSearchRequest createPlaceSearchRequest() {
    return new PlaceSearchRequestImpl();
  }
}
