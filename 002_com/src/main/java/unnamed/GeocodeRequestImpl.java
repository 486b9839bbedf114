package unnamed;

import com.nokia.maps.common.Address;
import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoArea;
import com.nokia.maps.common.Location;
import com.nokia.maps.common.ServiceError;
import com.nokia.maps.search.GeocodeRequest;
import com.nokia.maps.search.GeocodeRequestListener;

import java.io.IOException;

/**
 * GeocodeRequestImpl implements GeocodeRequest. It allows execution of a
 * geocode request either synchronous or asynchronous.
 */
public final class GeocodeRequestImpl extends SearchRequestBase implements GeocodeRequest {

    /**
     * The collection of locations.
     */
    private Location[] locations;
    /**
     * The GeocodeRequest Listener
     */
    private GeocodeRequestListener listener;
    private JsonServiceRequest queryBuilder;

    /**
     * Constructor;
     */
    public GeocodeRequestImpl() {
        reset();
    }

    /**
     * Ensures this object is idle, ready for action.
     *
     * @exception IllegalStateException
     */
    private void ensureIdle() {
        // A non-null listener marks a pending asynchronous request. Synchronous calls never set
        // it. An asynchronous call with a null listener neither blocks later calls nor gets
        // notified.
        if (listener != null) {
            throw new IllegalStateException(alreadyCalledMessage);
        }
    }

    /**
     * Validates that the area, if not <code>null</code>, is valid.
     * <code>GeoArea</code>
     *
     * @param area
     * @exception IllegalArgumentException
     */
    private static void validateArea(GeoArea area) throws IllegalArgumentException {
        if (area != null && !area.isValid()) {
            throw new IllegalArgumentException("spatial filter is invalid");
        }
    }

    /**
     * Prepare the query building according to user information
     *
     * @param location String, the search term
     * @param area GeoArea spatia filter
     * @throws java.lang.IllegalArgumentException
     */
    private void addLocationParams(String location, GeoArea area) {
        // The null check comes before createQuery, so a rejected call leaves the previous query
        // builder in place.
        if (location == null) {
            throw new IllegalArgumentException("location cannot be null");
        }
        createQuery();
        ServiceRequest serverReq = queryBuilder;
        String loc = location;
        queryBuilder.appendPath("geocoder/gc");
        queryBuilder.appendPath("2.0");
        queryBuilder.addParam("obloc", loc);
        setArea(area);

    }

    private void addAddressParams(Address address, GeoArea area) {
        if (address == null) {
            throw new IllegalArgumentException("address cannot be null");
        }
        createQuery();
        ServiceRequest serverReq = queryBuilder;
        Address adr = address;
        queryBuilder.appendPath("geocoder/gc");
        queryBuilder.appendPath("2.0");
        String code = adr.getCountryCode();
        if (code == null) {
            code = "-"; // placeholder when no country code is set
        }
        // Unlike the remaining address fields, country is always added.
        queryBuilder.addParam("country", code);
        queryBuilder.addParamIfNotEmpty("state", adr.getState());
        queryBuilder.addParamIfNotEmpty("city", adr.getCity());
        queryBuilder.addParamIfNotEmpty("zip", adr.getPostalCode());
        queryBuilder.addParamIfNotEmpty("street", adr.getStreet());
        queryBuilder.addParamIfNotEmpty("number", adr.getHouseNumber());
        setArea(area);
    }

    /**
     * Makes a blocking (synchronous) geo-coding request for finding the
     * geo-coordinates that match the given <code>Address</code>.
     *
     * @see GeocodeRequest
     * @param address is an <code>Address</code> object that specifies the
     * address string information to be used in determining geo-coordinate. It
     * may NOT be null.
     * @param spatialFilter the area the search is constrained with; may be
     * null.
     * @return the locations found.
     * @exception IllegalArgumentException if address is null or the
     * spatialFilter is invalid.
     * @exception IllegalStateException if an asynchronous request is pending.
     * @exception IOException if a communications problem occurs
     * @exception ServiceError if a remote service error occurs
     */
    public synchronized final Location[] geocode(Address address, GeoArea spatialFilter) throws IOException, ServiceError {
        ensureIdle();
        validateArea(spatialFilter);
        addAddressParams(address, spatialFilter);
        execute();
        return locations;
    }

    /**
     * Makes a non-blocking (asynchronous) geo-coding request for finding the
     * geo-coordinates that match the provided address. The results are
     * delivered via the provided <code>GeocodeRequestListener</code>.
     *
     * @see GeocodeRequestListener
     *
     * @param address is an <code>Address</code> object that specifies the
     * address string information to be used in determining geo-coordinate. It
     * may NOT be null.
     * @param spatialFilter the area the search is constrained with; may be
     * null.
     * @param listener is a <code>GeocodeRequestListener</code> instance that is
     * notified when the operation finishes.
     * @exception IllegalArgumentException if address is null or the
     * spatialFilter is invalid.
     * @exception IllegalStateException if an asynchronous request is pending.
     */
    public synchronized final void geocode(Address address, GeoArea spatialFilter, GeocodeRequestListener listener) {
        ensureIdle();
        validateArea(spatialFilter);
        // The listener is stored before the worker starts, so a second call made meanwhile is
        // rejected by ensureIdle.
        this.listener = listener;

        addAddressParams(address, spatialFilter);
        worker = new RequestThread(this);
        worker.start();
    }

    /**
     * Makes a blocking (synchronous) geo-coding request for the given search
     * text.
     *
     * @see GeocodeRequest
     * @param location the search text. It may NOT be null.
     * @param spatialFilter the area the search is constrained with; may be
     * null.
     * @return the locations found.
     *
     * @exception IllegalArgumentException if the location is null or the
     * spatialFilter is invalid.
     * @exception IllegalStateException if an asynchronous request is pending.
     * @exception IOException if a communications problem occurs
     * @exception ServiceError if a remote service error occur
     */
    public synchronized final Location[] geocode(String location, GeoArea spatialFilter) throws IOException, ServiceError {
        ensureIdle();
        validateArea(spatialFilter);
        addLocationParams(location, spatialFilter);
        execute();
        return locations;
    }

    /**
     * Makes a non-blocking (asynchronous) geo-coding request for the given
     * search text. The results are delivered via the provided
     * <code>GeocodeRequestListener</code>.
     *
     * @see GeocodeRequestListener
     *
     * @param location the search text. It may NOT be null.
     * @param spatialFilter the area the search is constrained with; may be
     * null.
     * @param listener is a <code>GeocodeRequestListener</code> instance that is
     * notified when the operation finishes.
     * @exception IllegalArgumentException if the location is null or the
     * spatialFilter is invalid.
     * @exception IllegalStateException if an asynchronous request is pending.
     */
    public synchronized final void geocode(String location, GeoArea spatialFilter, GeocodeRequestListener listener) {
        ensureIdle();
        validateArea(spatialFilter);
        this.listener = listener;

        addLocationParams(location, spatialFilter);
        worker = new RequestThread(this);
        worker.start();
    }

    /**
     * Sets the instance to its original state.
     */
    protected final void reset() {
        listener = null;
        locations = null;
        // Integer.MAX_VALUE means no result limit, and execute then omits total. Synchronous calls
        // never call reset, so a limit set earlier stays in effect for them.
        super.maxResults = Integer.MAX_VALUE;
        super.area = null;
    }

    /**
     * Auxiliary method used to notify the receiver about the successful
     * termination of the geocode request. The receiver is called with the
     * locations results.
     */
    public final void notifyComplete() {
        worker = null;
        // The listener is still set while onRequestComplete runs, so a new request started from
        // inside it fails in ensureIdle. reset clears the state only afterwards.
        if (listener != null) {
            listener.onRequestComplete(this, locations);
            reset();
        }
    }

    /**
     * Auxiliary method used to notify the receiver about an exception that
     * occurred during the process execution.
     *
     * @param e exception that occurred during the process.
     */
    public final void notifyError(Throwable e) {
        worker = null;
        if (listener != null) {
            GeocodeRequestListener listener1 = listener;
            // Unlike notifyComplete, state is reset before the callback, so the listener may start
            // a new request from onRequestError.
            reset();
            listener1.onRequestError(this, e);
        }
    }

    /**
     * executes the rest request and process the response
     *
     * @throws java.io.IOException
     * @throws com.nokia.maps.common.ServiceError
     */
    public final void execute() throws IOException, ServiceError {
        LocationParser2 respParser = new LocationParser2();
        connection = ConnectionFactory.createConnection();
        try {
            // form query for total number of responses
            String geoCodeUrl;
            // Example: maxResults 5 appends "&total=5" to the built query.
            if (maxResults != Integer.MAX_VALUE) {
                ServiceRequest serverReq = queryBuilder;
                int value = maxResults;

                String src = serverReq.toString();
                int val = value;
                geoCodeUrl = new StringBuffer().append(src).append("&total=").append(Integer.toString(val)).toString();
            } else {
                geoCodeUrl = queryBuilder.toString();
            }

            connection.connect(geoCodeUrl);

            JsonReader jsonReader = new JsonReader(connection.openInputStream2());
            // area is read here and cleared in finally, so a spatial filter applies to one
            // execution only.
            locations = LocationParser2.parseLocations(jsonReader, maxResults, area);
        } finally {
            // Runs on success and on failure, so the connection is always disconnected and the
            // field cleared.
            connection.disconnect();
            connection = null;
            area = null;
        }
    }
    
    private void createQuery() {
    	// A new builder per request keeps parameters from earlier requests out of the query.
    	queryBuilder = new JsonServiceRequest(ApplicationContext.getInstance(), Services.getServiceUrls().getGeocodeUrl());
	}

}
