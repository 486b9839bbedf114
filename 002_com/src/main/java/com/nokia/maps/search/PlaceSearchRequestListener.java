package com.nokia.maps.search;

import com.nokia.maps.common.Place;

/**
 * Receives the outcome of an asynchronous place search, either results or an error.
 */
public interface PlaceSearchRequestListener {

  /**
   * A PlaceSearchRequest is complete. The results are the places found for the request.
   * 
   * @param request 
   *            The PlaceSearchRequest that was completed.
   * 
   * @param results
   *            the places found for the completed request. 
   */
  public void onRequestComplete(PlaceSearchRequest request, Place[] results);
  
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
  public void onRequestError(PlaceSearchRequest request,Throwable exception);
  
}
