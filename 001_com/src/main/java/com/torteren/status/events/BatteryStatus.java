/*
 * Holds a battery level and a charging flag, both set in the constructor.
 */
package com.torteren.status.events;

public final class BatteryStatus {

	private int level;
	
	private boolean charging;
	
	public BatteryStatus(int level, boolean charging) {
		this.level = level;
		this.charging = charging;
	}
	
}
