// Stand-in for the map library's KML LineString (not in the tree): the raw coordinate text of a line.
package unnamed;

import com.nokia.maps.kml.LineString;

public final class LineStringImpl implements LineString {
    private String coordinates;

    public final String getCoordinates() {
        return coordinates;
    }

    public final void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }
}
