package com.nokia.maps.search;

import com.nokia.maps.common.Address;
import com.nokia.maps.common.GeoArea;
import com.nokia.maps.common.Location;
import com.nokia.maps.common.ServiceError;

import java.io.IOException;

/**
 * A GeocodeRequest finds the geographical coordinates (latitude/longitude) from a human-readable
 * address or place.
 */
public interface GeocodeRequest extends SearchRequest {

  /**
   * Find the geographical coordinates (latitude/longitude) from a human-readable address string.
   * The geocoding operation is done synchronously; i.e. it will block until the request is complete.
   * 
   * @param address
   *            Human-readable free-text address to be searched.
   * @param bounds
   *            The search target area.
   * 
   * @return array of possible locations.
   * 
   * @throws IOException
   *             thrown for network errors and
   * @throws ServiceError
   *             thrown for service errors.
   */
  Location[] geocode(String address, GeoArea bounds) throws IOException, ServiceError;

  /**
   * Find the geographical coordinates (latitude/longitude) from a human-readable address string.
   * The geocoding operation is done asynchronously; i.e. it will not block until the request is complete.
   * 
   * @param address
   *            Human-readable free-text address to be searched.
   * @param bounds
   *            The search target area.
   * @param geocodeRequestListener 
   *            The event listener which will receive error and completion events for this request.
   * 
   */
  void geocode(String address, GeoArea bounds, GeocodeRequestListener geocodeRequestListener);

  /**
   * Find the geographical coordinates (latitude/longitude) from a human-readable address.
   * The geocoding operation is done synchronously; i.e. it will block until the request is complete.
   * 
   * @param address
   *            Human-readable address to be searched.
   * @param bounds
   *            The search target area.
   * 
   * @return array of possible locations.
   * 
   * @throws IOException
   *             thrown for network errors and
   * @throws ServiceError
   *             thrown for service errors.
   * 
   * @see com.nokia.maps.search.ReverseGeocodeRequest#reverseGeocode 
   */
  Location[] geocode(Address address, GeoArea bounds) throws IOException, ServiceError;

  /**
   * Find the geographical coordinates (latitude/longitude) from a human-readable address object.
   * The geocoding operation is done asynchronously; i.e. it will not block until the request is complete.
   * 
   * @param address
   *            Human-readable address to be searched.
   * @param bounds
   *            The search target area.
   * @param geocodeRequestListener 
   *            The event listener which will receive error and completion events for this request.
   * 
   */
  void geocode(Address address, GeoArea bounds, GeocodeRequestListener geocodeRequestListener);

}
