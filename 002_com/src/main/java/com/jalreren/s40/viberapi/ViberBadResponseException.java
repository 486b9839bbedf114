package com.jalreren.s40.viberapi;

/**
 * Custom exception to show the bad response from server errors
 */

public final class ViberBadResponseException extends ViberIOException {

	/**
	 * Raised for a bad response from the server.
	 */
	public ViberBadResponseException(String errMsg) {
		super(errMsg);
	}

}//ViberBadResponseException
