/*
 * Receives call status codes that CallingServiceApi decodes from notifications.
 */
package com.jalreren.s40.service;

public interface CallListener {
	
	public void onCallStatus(int status);

}
