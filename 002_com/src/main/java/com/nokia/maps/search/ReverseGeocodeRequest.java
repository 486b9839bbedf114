package com.nokia.maps.search;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.Location;
import com.nokia.maps.common.ServiceError;

import java.io.IOException;

/**
 * Reverse geocoding shares maximum-result and cancel behaviour with the other search requests.
 */
public interface ReverseGeocodeRequest extends SearchRequest {

  /**
   * Find addresses near a given geo-coordinate. The geocoding operation is done synchronously; i.e. 
   * it will block until the request is complete.
   * 
   * @param coords
   *            The position to reverse geocode to an address.
   * @return An array of Location objects.
   * 
   * @throws IOException
   *             thrown for network errors and
   * @throws ServiceError
   *             thrown for service errors.
   */
  Location[] reverseGeocode(GeoCoordinate coords) throws IOException, ServiceError;

  /**
   * Find addresses near a given geo-coordinate. The geocoding operation is done asynchronously; i.e. 
   * it will not block until the request is complete.
   * 
   * @param coords
   *            The position to reverse geocode to an address.
   * 
   * @param reverseGeocodeRequestListener 
   *            The event listener which will receive error and completion events for this request.
   */
  void reverseGeocode(GeoCoordinate coords, ReverseGeocodeRequestListener reverseGeocodeRequestListener);
  
}
