package com.nokia.maps.search;

import unnamed.SearchFactoryImpl;

/**
 * Factory class for creating GeocodeRequests, ReverseGeocodeRequests and PlaceSearchRequests.
 * 
 * @see com.nokia.maps.search.GeocodeRequest
 * @see com.nokia.maps.search.ReverseGeocodeRequest
 * @see com.nokia.maps.search.PlaceSearchRequest
 * @see com.nokia.maps.search.SearchFactory#getInstance()
 */

public abstract class SearchFactory {
 
  /**
   * Shared across all callers once created; getInstance never replaces it.
   */
  private static SearchFactory instance = null;
  
  /**
   * Returns the shared SearchFactory instance, creating it on first use.
   * 
   * @return The SearchFactory instance.
   */
  public static SearchFactory getInstance() { 
    
    // Not synchronized: concurrent first calls may each create a factory, and one of them is kept.
    if ( instance == null ) {
      // The concrete factory is always SearchFactoryImpl, so every request type comes from that
      // class.
      instance = new SearchFactoryImpl();     
    }
    
    return instance; 
  } 
  
  /**
   * Creates a GeocodeRequest object. 
   * 
   * @return GeocodeRequest instance.
   */
  public abstract GeocodeRequest createGeocodeRequest();
  
  
  /**
   * Creates a ReverseGeocodeRequest object. 
   * 
   * @return ReverseGeocodeRequest instance.
   */
  public abstract ReverseGeocodeRequest createReverseGeocodeRequest();
 

  /**
   * Creates a PlaceSearchRequest object. 
   * 
   * @return PlaceSearchRequest instance.
   */
  public abstract PlaceSearchRequest createPlaceSearchRequest();
}
