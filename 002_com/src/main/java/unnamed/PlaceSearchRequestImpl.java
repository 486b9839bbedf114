package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoArea;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoBoundingCircle;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.Place;
import com.nokia.maps.common.ServiceError;
import com.nokia.maps.search.PlaceSearchRequest;
import com.nokia.maps.search.PlaceSearchRequestListener;

import java.io.IOException;

/**
 * PlaceSearchRequestImpl implements PlaceSearchRequest. It allows execution of
 * a place search either synchronous or asynchronous. The categories given to
 * the search methods are not used.
 *
 * @see PlaceSearchRequest
 *
 */
public final class PlaceSearchRequestImpl extends SearchRequestBase implements PlaceSearchRequest {

    /**
     * Keeps the query results
     */
    private Place[] places;
    /**
     * Keeps the listener
     */
    private PlaceSearchRequestListener listener;
    /**
     * Query builder for place search
     */
    private PlacesRequest queryBuilder;

    /**
     * Constructor;
     */
    public PlaceSearchRequestImpl() {
        reset();
    }

    /**
     * Ensures this object is idle, ready for action.
     *
     * @exception IllegalStateException
     */
    private void ensureIdle() {
        // A non-null listener marks a pending asynchronous search. Synchronous searches never set
        // it.
        if (listener != null) {
            throw new IllegalStateException(alreadyCalledMessage);
        }
    }

    /**
     * Auxiliary method used to notify the receiver about the successful
     * termination of the search. The receiver is called with places results.
     */
    public final void notifyComplete() {
        worker = null;
        if (listener != null) {
            // The listener is still set during onRequestComplete, so a new search started from
            // inside it is rejected. reset runs afterwards.
            listener.onRequestComplete(this, places);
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
            PlaceSearchRequestListener listener1 = listener;
            // Only the listener is cleared here, before the callback, so onRequestError may start
            // a new search. places and maxResults keep their values until the next reset.
            listener = null;
            listener1.onRequestError(this, e);
        }
    }

    /**
     * Sets the instance to its original state.
     */
    protected final void reset() {
        listener = null;
        places = null;
        maxResults = Integer.MAX_VALUE;
        // Runs from the constructor and after a completed asynchronous search only. Synchronous
        // searches keep the previous maxResults.
        area = null;
    }

    /**
     * Adds the spatial restrictions only
     *
     * @param area GeoArea
     */
    private void addAreaParams(GeoArea area) {
        setArea(area);
        createQuery();
        // No parameters are added here. execute adds the spatial ones from the stored area, and
        // this search sends no q parameter.
        final PlacesRequest serverReq = queryBuilder;
    }

    /**
     * Add spatial restriction and search by text
     *
     * @param searchString String Text to search with, e.g. 'tea','bar'
     * @param area GeoArea
     */
    private void addTextParams(String searchString, GeoArea area) {
        setArea(area);
        createQuery();
        // q carries the search text; execute appends the spatial parameters later.
        queryBuilder.addParam("q", searchString);
    }

    /**
     * Add spatial restriction and search by text
     *
     * @param area GeoArea
     * @param searchString String Text to search with, e.g. 'tea','bar'
     */
    private void addAreaTextParams(GeoArea area, String searchString) {
        setArea(area);
        createQuery();
        queryBuilder.addParam("q", searchString);
    }

    /**
     * Makes a blocking (synchronous) place search using the specified spatial
     * Filter.
     *
     * @param categories not used.
     * @param spatialFilter is the <code>GeoArea</code> which specifies the
     * area the search is constrained with. It may NOT be null.
     * @return a possibly empty collection of Place objects(array).
     *
     * @exception IllegalArgumentException if spatialFilter is null or invalid.
     * @exception IllegalStateException if an asynchronous request is pending.
     * @exception IOException if a communications problem occurs
     * @exception ServiceError if a remote service error occurs
     */
    public synchronized final Place[] search(String[] categories, GeoArea spatialFilter) throws IOException, ServiceError {
        ensureIdle();
        validateArea(spatialFilter);
        addAreaParams(spatialFilter);
        execute();
        return places;
    }

    /**
     * Makes a non-blocking (asynchronous) place search using the specified
     * spatial filter. The results are delivered via the provided
     * <code>PlaceSearchRequestListener</code>.
     *
     * @see PlaceSearchRequestListener
     *
     * @param categories not used.
     * @param spatialFilter is the <code>GeoArea</code> which specifies the
     * area the search is constrained with. It may NOT be null.
     * @param listener is a <code>PlaceSearchRequestListener</code> instance that
     * is notified when the search operation finishes.
     * @exception IllegalArgumentException if spatialFilter is null or invalid.
     * @exception IllegalStateException if an asynchronous request is pending.
     */
    public synchronized final void search(String[] categories, GeoArea spatialFilter, PlaceSearchRequestListener listener) {
        ensureIdle();
        validateArea(spatialFilter);
        // The listener is stored before the worker starts, so overlapping calls fail in
        // ensureIdle.
        this.listener = listener;
        addAreaParams(spatialFilter);
        worker = new RequestThread(this);
        worker.start();
    }

    /**
     * Makes a blocking (synchronous) place search using the specified search
     * text and spatial filter.
     *
     * @param searchText specifies the search text. It may NOT be null nor
     * zero-length.
     * @param categories not used.
     * @param spatialFilter is the <code>GeoArea</code> which specifies the
     * area the search is constrained with. It may NOT be null.
     * @return a possibly empty collection of Place objects(array).
     *
     * @exception IllegalArgumentException if spatialFilter is null or invalid,
     * or the search text is null or zero length.
     * @exception IllegalStateException if an asynchronous request is pending.
     * @exception IOException if a communications problem occurs
     * @exception ServiceError if a remote service error occurs
     */
    public synchronized final Place[] search(String searchText, String[] categories, GeoArea spatialFilter) throws IOException, ServiceError {
        ensureIdle();
        validateArea(spatialFilter);
        validateText(searchText);
        addTextParams(searchText, spatialFilter);
        execute();
        return places;
    }

    /**
     * Makes a non-blocking (asynchronous) place search using the specified
     * search text and spatial filter. The results are delivered via the
     * provided <code>PlaceSearchRequestListener</code>.
     *
     * @see PlaceSearchRequestListener
     *
     * @param searchText specifies the search text. It must NOT be null nor
     * zero-length.
     * @param categories not used.
     * @param spatialFilter is the <code>GeoArea</code> which specifies the
     * area the search is constrained with. It may NOT be null.
     * @param listener is a <code>PlaceSearchRequestListener</code> instance that
     * is notified when the search operation finishes.
     *
     * @exception IllegalArgumentException if spatialFilter is null or invalid,
     * or the search text is null or zero length.
     * @exception IllegalStateException if an asynchronous request is pending.
     */
    public synchronized final void search(String searchText, String[] categories, GeoArea spatialFilter, PlaceSearchRequestListener listener) {
        ensureIdle();
        validateArea(spatialFilter);
        validateText(searchText);
        this.listener = listener;
        addTextParams(searchText, spatialFilter);
        worker = new RequestThread(this);
        worker.start();
    }

    /**
     *
     * Makes a blocking (synchronous) place search using the specified search
     * text and spatial filter.
     *
     * @param searchText specifies the search text. It may NOT be null nor
     * zero-length.
     * @param spatialFilter is the <code>GeoArea</code> which specifies the
     * area the search is constrained with. It may NOT be null.
     * @return a possibly empty collection of <code>Place</code> objects (array).
     *
     * @exception IllegalArgumentException if spatialFilter is null or invalid,
     * or the search text is null or zero length.
     * @exception IllegalStateException if an asynchronous request is pending.
     * @exception IOException if a communications problem occurs
     * @exception ServiceError if a remote service error occurs
     */
    public synchronized final Place[] search(String searchText, GeoArea spatialFilter) throws IOException, ServiceError {
        ensureIdle();
        validateArea(spatialFilter);
        validateText(searchText);
        addAreaTextParams(spatialFilter, searchText);
        execute();
        return places;
    }

    /**
     *
     * Makes a non-blocking (asynchronous) place search using the specified
     * search text and spatial filter. The results are delivered via the
     * provided <code>PlaceSearchRequestListener</code>.
     *
     * @see PlaceSearchRequestListener
     *
     * @param searchText specifies the search text. It must NOT be null nor
     * zero-length.
     * @param spatialFilter is the <code>GeoArea</code> which specifies the
     * area the search is constrained with. It may NOT be null.
     * @param listener is a <code>PlaceSearchRequestListener</code> instance that
     * is notified when the search operation finishes.
     *
     * @exception IllegalArgumentException if spatialFilter is null or invalid,
     * or the search text is null or zero length.
     * @exception IllegalStateException if an asynchronous request is pending.
     */
    public synchronized final void search(String searchText, GeoArea spatialFilter, PlaceSearchRequestListener listener) {
        ensureIdle();
        validateArea(spatialFilter);
        validateText(searchText);
        this.listener = listener;
        addAreaTextParams(spatialFilter, searchText);
        worker = new RequestThread(this);
        worker.start();
    }

    /**
     * Validates that the spatial filter is not null nor invalid (consistent).
     * <code>GeoArea</code>
     *
     * @param spatialFilter
     * @exception IllegalArgumentException if null or invalid
     */
    private static void validateArea(GeoArea spatialFilter) {
        // Unlike geocoding, a spatial filter is required here, and null is rejected.
        if (spatialFilter == null || !spatialFilter.isValid()) {
            throw new IllegalArgumentException("spatialFilter may NOT be null, nor invalid.");
        }
    }

    /**
     * Validates that the given string if not null nor zero-length ("").
     *
     * @param s
     * @exception IllegalArgumentException if null or zero-length
     */
    private static void validateText(String s) {
        if (s == null || 0 == s.length()) {
            throw new IllegalArgumentException("searchText may NOT be null nor zero length.");
        }
    }

    /**
     * executes the rest request and process the response
     *
     * @throws java.io.IOException
     * @throws com.nokia.maps.common.ServiceError
     */
    public final void execute() throws IOException, ServiceError {
        PlaceParser respParser = new PlaceParser();
        connection = ConnectionFactory.createConnection();
        try {
            String queryString;
            // Spatial parameters are added at execute time onto the builder from createQuery. That
            // builder is new for each search call, so they are not added twice.
            final ServiceRequest serverReq = queryBuilder;
            GeoArea sf = area;
            if (sf instanceof GeoBoundingBox) {
                // For a box, vpw and vpn come from the top-left corner and vpe and vps from the
                // bottom-right. The centre is also sent as lat and lon.
                GeoBoundingBox box = (GeoBoundingBox) sf;
                serverReq.addDoubleParam("vpw", box.getTopLeft().getLongitude());
                serverReq.addDoubleParam("vpn", box.getTopLeft().getLatitude());
                serverReq.addDoubleParam("vpe", box.getBottomRight().getLongitude());
                serverReq.addDoubleParam("vps", box.getBottomRight().getLatitude());
                GeoCoordinate c = box.getCenter();
                serverReq.addDoubleParam("lat", c.getLatitude());
                serverReq.addDoubleParam("lon", c.getLongitude());
            } else if (sf instanceof GeoBoundingCircle) {
                GeoBoundingCircle circle = (GeoBoundingCircle) sf;
                GeoCoordinate c = circle.getCenter();
                serverReq.addDoubleParam("lat", c.getLatitude());
                serverReq.addDoubleParam("lon", c.getLongitude());
                // For a circle, the centre is sent as lat and lon and the radius as ds.
                serverReq.addDoubleParam("ds", circle.getRadius());
            } else {
                // Any other GeoArea fails here, inside try, so the connection is still released.
                // For asynchronous searches the exception reaches notifyError.
                throw new IllegalArgumentException("Sorry unsupported spatial filter.");
            }

            if (maxResults != Integer.MAX_VALUE) {
                queryString = queryBuilder.withTarget(maxResults);
            } else {
                // Without a limit, the target defaults to 20 results.
                queryString = queryBuilder.withTarget(20);
            }
            connection.connect(queryString);

            JsonReader jsonReader = new JsonReader(connection.openInputStream2());
            places = PlaceParser.parsePlaces(jsonReader);
        } finally {
            // Runs on success and on failure, so the connection is always disconnected and the
            // area cleared.
            connection.disconnect();
            connection = null;
            area = null;
        }
    }
    
    /**
     * This method initializes a new query builder object every time
     * it is called
     */
    private void createQuery(){
    	queryBuilder = new PlacesRequest(ApplicationContext.getInstance(), Services.getServiceUrls().getSearchUrl());
    }

}
