/*
 * Callback fired when the service reports a usable protocol version.
 */
package com.jalreren.s40.service;

public interface VersionListener {
	
	public void onVersionReceived();
	
}
