package com.jalreren.s40.util;

/**
 * Interface to get notifications when country changes in the UI element.<br>
 */
public interface ISetCountry {
// ------------------------------------------------------------------------
    /**
	 * Event when country changes.<br>
	 * 
	 * @param aCountry - new country object.
     */
    void setCountry(Country aCountry);
}
