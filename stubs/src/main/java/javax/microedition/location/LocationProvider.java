/*
 * Stand-in for JSR-179 javax.microedition.location.LocationProvider (the phone's GPS/network
 * positioning, absent from MicroEmulator). The position comes from the system property
 * "stubs.location" as "latitude,longitude" in degrees (e.g. "52.5200,13.4050"), read on each
 * getLocation; when it is unset or unreadable, getLocation throws LocationException.
 */
package javax.microedition.location;

public abstract class LocationProvider {

	public static final String POSITION_PROPERTY = "stubs.location";

	protected LocationProvider() {
	}

	/** The one provider meets any criteria. */
	public static LocationProvider getInstance(Criteria criteria) throws LocationException {
		return new LocationProvider() {
			// The timeout is ignored here; JSR-179 rejects 0 and values below -1 with
			// IllegalArgumentException.
			public Location getLocation(int timeout) throws LocationException, InterruptedException {
				return new Location(readPosition());
			}
		};
	}

	/** timeout in seconds (-1 for the default); the position is there at once or not at all. */
	public abstract Location getLocation(int timeout) throws LocationException, InterruptedException;

	private static QualifiedCoordinates readPosition() throws LocationException {
		String value = System.getProperty(POSITION_PROPERTY);
		if (value == null) {
			throw new LocationException("no position: " + POSITION_PROPERTY + " is not set");
		}
		int comma = value.indexOf(',');
		try {
			double latitude = Double.parseDouble(value.substring(0, comma).trim());
			double longitude = Double.parseDouble(value.substring(comma + 1).trim());
			return new QualifiedCoordinates(latitude, longitude, Float.NaN, Float.NaN, Float.NaN);
		} catch (RuntimeException e) {
			throw new LocationException(POSITION_PROPERTY + " is not \"latitude,longitude\": " + value);
		}
	}
}
