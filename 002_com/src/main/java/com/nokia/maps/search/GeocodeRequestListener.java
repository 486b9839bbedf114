package com.nokia.maps.search;

import com.nokia.maps.common.Location;

/**
 * Interface for handling asynchronous events from GeocodeRequest. 
 * The interface defines hooks for handling completion and error events.
 * 
 */
public interface GeocodeRequestListener {

  /**
   * A GeocodeRequest is complete. The results are the possible {@link Location} objects found.
   * 
   * @param request 
   *            The GeocodeRequest that was completed.
   * 
   * @param results
   *             the geocoded locations for the completed request.
   */
  public void onRequestComplete(GeocodeRequest request, Location[] results);
  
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
  public void onRequestError(GeocodeRequest request,Throwable exception);

}
