/*
 * Looks up locations for a coordinate through the location service, either blocking or on a worker
 * thread that reports to a listener. Both paths build a request URL from the coordinate, and
 * execute fetches it and parses the results. A non-null listener marks an asynchronous request in
 * progress and rejects further calls until completion, an error or a cancel clears it.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.Location;
import com.nokia.maps.common.ServiceError;
import com.nokia.maps.search.ReverseGeocodeRequest;
import com.nokia.maps.search.ReverseGeocodeRequestListener;

import java.io.IOException;

public final class ReverseGeocodeRequestImpl extends SearchRequestBase
    implements ReverseGeocodeRequest
{
  private JsonServiceRequest requestBuilder;
  private ReverseGeocodeRequestListener listener;
  private Location[] results;

  public ReverseGeocodeRequestImpl()
  {
    reset();
  }

  private static void checkCoordinate(GeoCoordinate coordinate)
    throws IllegalArgumentException
  {
    if (null == coordinate) {
      throw new IllegalArgumentException("Coordinate cannot be null");
    }
  }

  /**
   * Replaces any earlier request: path segments geocoder/rgc and 2.0 on the location base URL,
   * plus lat and long parameters.
   */
  private void buildRequest(GeoCoordinate coordinate)
    throws IllegalArgumentException
  {
    requestBuilder = new JsonServiceRequest(ApplicationContext.getInstance(), Services.getServiceUrls().getLocationUrl());
    requestBuilder.appendPath("geocoder/rgc");
    requestBuilder.appendPath("2.0");
    requestBuilder.addDoubleParam("lat", coordinate.getLatitude());
    requestBuilder.addDoubleParam("long", coordinate.getLongitude());
  }

  protected final void reset()
  {
    listener = null;
    results = null;
    // Back to the default limit, so execute leaves out the total parameter.
    maxResults = Integer.MAX_VALUE;
    area = null;
  }

  private void assertNotStarted()
  {
    if (null != listener) {
      throw new IllegalStateException(alreadyCalledMessage);
    }
  }

  /**
   * The blocking call never sets the listener, so it does not mark the object as busy.
   */
  public final synchronized Location[] reverseGeocode(GeoCoordinate coordinate)
    throws IOException, ServiceError
  {
    assertNotStarted();
    checkCoordinate(coordinate);
    buildRequest(coordinate);
    execute();
    return results;
  }

  public final synchronized void reverseGeocode(GeoCoordinate coordinate,
    ReverseGeocodeRequestListener listener)
  {
    assertNotStarted();
    checkCoordinate(coordinate);
    this.listener = listener;
    buildRequest(coordinate);
    worker = new RequestThread(this);
    worker.start();
  }

  public final void execute()
    throws IOException, ServiceError
  {
    new LocationParser();
    connection = ConnectionFactory.createConnection();
    try {
      int i = maxResults;

      String s;
      // Only a limit set through setMaxResults is sent; with 5 the URL gains "&total=5".
      if (i != 0x7fffffff) {
        JsonServiceRequest request = requestBuilder;
        String s1 = request.toString();
        int j = i;
        s = (new StringBuffer()).append(s1).append("&total=").append(Integer.toString(j)).toString();
      } else {
        s = requestBuilder.toString();
      }

      connection.connect(s);
      results = LocationParser.parseLocations(new JsonReader(connection.openInputStream2()), maxResults);
    } finally {
      connection.disconnect();
      connection = null;
      area = null;
    }
  }

  public final void notifyComplete()
  {
    worker = null;
    if (null != listener) {
      // The listener is still set while the callback runs, so starting a new request from inside
      // it throws IllegalStateException; reset clears it afterwards.
      listener.onRequestComplete(this, results);
      reset();
    }
  }

  public final void notifyError(Throwable throwable)
  {
    worker = null;
    if (null != listener) {
      ReverseGeocodeRequestListener rgrl = listener;
      // Cleared before the callback so the listener can reuse this object straight away.
      listener = null;
      rgrl.onRequestError(this, throwable);
    }
  }
}
