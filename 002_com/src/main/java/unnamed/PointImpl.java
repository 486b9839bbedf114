package unnamed;

import com.nokia.maps.kml.Point;

/**
 * This class contains a standard KML Point class.
 *
 */
public final class PointImpl implements Point {

    private String coordinates = null;


    /**
     * Constructor
     */
    public PointImpl() {
    }


    public final String getCoordinates() {
        return coordinates;
    }
    public final void setCoordinates(String a_coordinates) {
        this.coordinates = a_coordinates;
    }

}
