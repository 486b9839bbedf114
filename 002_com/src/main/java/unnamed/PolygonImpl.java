/*
 * Keeps one outer boundary and an ordered list of inner boundaries for a polygon; inner rings are
 * kept in the order added and copied out as an array.
 */
package unnamed;

import com.nokia.maps.kml.LinearRing;
import com.nokia.maps.kml.Polygon;

import java.util.Vector;

/**
 * This class contains a standard KML Polygon class.
 *
 */
public final class PolygonImpl implements Polygon {

    private LinearRing outer_boundary;

    private final java.util.Vector inner_boundaries = new Vector();


    /**
     * Constructor
     */
    public PolygonImpl() {
        super();
    }


    public final LinearRing getOuterBoundary() {
        return outer_boundary;
    }
    public final void setOuterBoundary(LinearRing a_outer_boundary) {
        outer_boundary = a_outer_boundary;
    }

    public final LinearRing[] getInnerBoundaries() {
        // Each call builds a fresh array, so changing it leaves the stored list as it was; with no
        // inner rings the result is empty, not null.
        LinearRingImpl[] boundaries = new LinearRingImpl[inner_boundaries.size()];
        inner_boundaries.copyInto(boundaries);
        return boundaries;
    }
    public final void addInnerBoundary(LinearRing a_boundary) {
        inner_boundaries.addElement(a_boundary);
    }

}
