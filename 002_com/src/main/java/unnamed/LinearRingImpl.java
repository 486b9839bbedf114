/*
 * Holds a linear ring's coordinates as one unparsed string, null until set; the getter returns
 * what the setter stored.
 */
package unnamed;

import com.nokia.maps.kml.LinearRing;

/**
 * A standard KML Linear Ring class.
 *
 */
public final class LinearRingImpl implements LinearRing {
    private String coordinates = null;


    /**
     * Constructor
     */
    public LinearRingImpl() {
    }


    public final String getCoordinates() {
        return coordinates;
    }
    public final void setCoordinates(String a_coordinates) {
        coordinates = a_coordinates;
    }
}
