/*
 * Stand-in for JSR-179 javax.microedition.location.Location (the phone's location API, absent from
 * MicroEmulator): one fix handed out by LocationProvider.
 */
package javax.microedition.location;

public class Location {

	private final QualifiedCoordinates coordinates;

	protected Location(QualifiedCoordinates coordinates) {
		this.coordinates = coordinates;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return coordinates;
	}
}
