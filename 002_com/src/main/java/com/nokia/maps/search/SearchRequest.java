package com.nokia.maps.search;

/**
 * Top interface for all the different request types in the search interface.
 * The methods below set the common behavior for e.g. canceling a request and
 * limiting the number of results in the response.
 * 
 */
public interface SearchRequest {  

  /**
   * Sets the maximum number of results to be returned in the results from a
   * search request.
   * 
   * @param maxResults
   *            The maximum number of items in the results from a search query.
   */
  public void setMaxResults(int maxResults) throws IllegalArgumentException;


   /**
   * Gets the maximum number of results to be returned in the results from the
   * search request.
   * 
   * @return The maximum number of results set in this request.
   */
   public int getMaxResults();
  

   /**
   * Cancels the request.
   */
   public void cancelRequest();
  
}
