/*
 * Stand-in for JSR-179 javax.microedition.location.Coordinates (the phone's location API, absent from
 * MicroEmulator): a point in WGS84 degrees; distance is the great-circle distance in metres.
 */
package javax.microedition.location;

public class Coordinates {

	private static final double EARTH_RADIUS = 6371009.0;

	private final double latitude;
	private final double longitude;

	public Coordinates(double latitude, double longitude, float altitude) {
		// Unchecked; JSR-179 rejects an out-of-range latitude or longitude with
		// IllegalArgumentException.
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Haversine distance on a sphere of the Earth's mean radius, in metres. */
	public float distance(Coordinates to) {
		double lat1 = Math.toRadians(latitude);
		double lat2 = Math.toRadians(to.latitude);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(to.longitude - longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (float) (2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}
}
