package com.nokia.maps.search;

import com.nokia.maps.common.Location;

/**
 * Receives the outcome of an asynchronous reverse geocode, either the locations or an error.
 */
public interface ReverseGeocodeRequestListener {

  /**
   * A reverse geocode request is complete. The results are the possible {@link Location} objects found.
   * 
   * @param request 
   *            The request that was completed.
   * 
   * @param results
   *            the locations found for the completed request.
   */
  public void onRequestComplete(ReverseGeocodeRequest request, Location[] results);
  
  /**
   * The request encountered a problem. The exception argument provides an
   * explanation of the detected problem.
   *
   * @param request
   *            The request that caused the error event.
   * 
   * @param exception
   *            The exception describing the detected problem.
   */
  public void onRequestError(ReverseGeocodeRequest request,Throwable exception);

}
