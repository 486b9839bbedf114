package com.nokia.maps.search;

import com.nokia.maps.common.GeoArea;
import com.nokia.maps.common.Place;
import com.nokia.maps.common.ServiceError;

import java.io.IOException;

/**
 * A PlaceSearchRequest is an abstraction of a service request that queries and finds places
 * related to a search phrase (free text search query) and/or a list of category identifiers.
 */
public interface PlaceSearchRequest extends SearchRequest {


  /**
   * Finds places related to a free text search query.
   * The search operation is done synchronously; i.e. it will block until the request completes.
   * 
   * @param query
   *            Human-readable free-text search query.
   * @param bounds
   *            The search target area.
   * 
   * @return An array of possible places.
   * 
   * @throws IOException
   *             thrown for network errors and
   * @throws ServiceError
   *             thrown for service errors.
   */
  Place[] search(String query, GeoArea bounds)
      throws IOException, ServiceError;


  /**
   * Finds places related to a free text search query.
   * The search operation is done asynchronously; i.e. it will not block until the request completes.
   * 
   * @param query
   *            Human-readable free-text search query.
   * @param bounds
   *            The search target area.
   * @param placeSearchRequestListener
   *            The event listener which will receive error and completion events for this request.
   * 
   */
  void search(String query, GeoArea bounds,
      PlaceSearchRequestListener placeSearchRequestListener);


  /**
   * Finds places related to a textual query and a list of category identifiers.
   * The search operation is done synchronously; i.e. it will block until the request completes.
   * 
   * @param query
   *            Human-readable free-text search query.
   * 
   * @param categoryIds
   *            Category IDs used to filter places from results.
   * @param bounds
   *            The search target area.
   * 
   * @return An array of possible places.
   * 
   * @throws IOException
   *             thrown for network errors and
   * @throws ServiceError
   *             thrown for service errors.
   */
  Place[] search(String query,String[] categoryIds, GeoArea bounds)
      throws IOException, ServiceError;

  
  /**
   * Finds places related to a textual query and a list of category identifiers.
   * The search operation is done asynchronously; i.e. it will not block until the request completes.
   * 
   * @param query
   *            Human-readable free-text search query.
   * 
   * @param categoryIds
   *            Category IDs used to filter places from results.
   *            
   * @param bounds
   *            The search target area.
   * 
   * @param placeSearchRequestListener 
   *            The event listener which will receive error and completion events for this request.
   */
  void search(String query, String[] categoryIds, GeoArea bounds,
      PlaceSearchRequestListener placeSearchRequestListener);


  /**
   * Finds places related to the specified categories.
   * The search operation is done synchronously; i.e. it will block until the request completes.
   * 
   * @param categoryIds
   *            Category IDs used to filter places from results.
   * @param bounds
   *            The search target area.
   * 
   * @return An array of possible places.
   * 
   * @throws IOException
   *             thrown for network errors and
   * @throws ServiceError
   *             thrown for service errors.
   */
  Place[] search(String[] categoryIds, GeoArea bounds) throws IOException,
      ServiceError;


  /**
   * Finds places related to the specified categories.
   * The search operation is done asynchronously; i.e. it will not block until the request completes.
   * 
   * @param categoryIds
   *            Category IDs used to filter places from results.
   * @param bounds
   *            The search target area.
   * @param placeSearchRequestListener 
   *            The event listener which will receive error and completion events for this request.
   * 
   */
  void search(String[] categoryIds, GeoArea bounds, 
      PlaceSearchRequestListener placeSearchRequestListener);
  
  
}
