/*
 * Stand-in for the phone's com.nokia.mid.location.LocationUtil (Nokia location API): a JSR-179
 * provider for the given positioning methods. All methods come from the one stand-in provider of
 * javax.microedition.location.
 */
package com.nokia.mid.location;

import javax.microedition.location.Criteria;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

public final class LocationUtil {

	public static LocationProvider getLocationProvider(int[] methods, String name) throws LocationException {
		return LocationProvider.getInstance(new Criteria());
	}
}
