package com.jalreren.s40.viberapi;

/**
 * Viber unauthorized exception is thrown when application tries to perform Viber 
 * operations without having proper access to Viber system allowed.
 * 
 */
public class ViberUnauthorizedException extends Exception {

	/**
	 * Creates instance of exception with no message set.
	 */
	public ViberUnauthorizedException() {
	}

	/**
	 * Creates instance of exception with the given message set.
	 * 
	 * @param msg exception message set by application.
	 */
	public ViberUnauthorizedException(String msg) {
		// The message is handed to Exception unchanged.
		super(msg);
	}
}
