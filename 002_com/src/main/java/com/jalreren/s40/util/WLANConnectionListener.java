/*
 * Callback contract for WLAN connect and disconnect events, with domain.
 */
package com.jalreren.s40.util;

public interface WLANConnectionListener {
	void networkConnected();
	void networkDisconnected(int wlanDomain);
}
