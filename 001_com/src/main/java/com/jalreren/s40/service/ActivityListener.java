/*
 * Declares a single no-argument callback for reporting activity.
 */
package com.jalreren.s40.service;

public interface ActivityListener {
	
	public void onActivity();

}
