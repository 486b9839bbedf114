package com.melvirex.notification;

/**
 * Registration state reported by the push service.
 */
public interface RegistrationState {

	/**
	 * Gets the state: 0 offline, 1 connecting or 2 online.
	 * 
	 * @return the state
	 */
	int getState();

	/**
	 * Gets the error code, 0 if there is no error.
	 * 
	 * @return the error code
	 */
	int getErrorCode();
}
