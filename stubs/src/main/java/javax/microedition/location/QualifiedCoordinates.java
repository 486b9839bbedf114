/*
 * Stand-in for JSR-179 javax.microedition.location.QualifiedCoordinates (the phone's location API,
 * absent from MicroEmulator): coordinates with their accuracy in metres (NaN when unknown).
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {

	private final float horizontalAccuracy;

	public QualifiedCoordinates(double latitude, double longitude, float altitude,
			float horizontalAccuracy, float verticalAccuracy) {
		super(latitude, longitude, altitude);
		this.horizontalAccuracy = horizontalAccuracy;
	}

	public float getHorizontalAccuracy() {
		return horizontalAccuracy;
	}
}
