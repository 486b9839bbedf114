/*
 * Holds a Wi-Fi state string and a signal strength set at construction; only the strength can be
 * read back.
 */
package com.torteren.status.events;

public final class WifiStatus {

	private String state;
	
	private int strength;
	
	public WifiStatus(String state, int strength) {
		this.state = state;
		this.strength = strength;
	}

	public final int getStrength() {
		return strength;
	}
}
