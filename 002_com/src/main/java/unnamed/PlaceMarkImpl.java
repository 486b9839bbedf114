/*
 * Holds a placemark's geometry and inline style as separate fields, each null until its setter is
 * called. Nothing here stops more than one geometry from being set at once.
 */
package unnamed;

import com.nokia.maps.kml.LineString;
import com.nokia.maps.kml.LinearRing;
import com.nokia.maps.kml.PlaceMark;
import com.nokia.maps.kml.Point;
import com.nokia.maps.kml.Polygon;
import com.nokia.maps.kml.Style;

/**
 * This class contains a standard KML Place Mark class.
 *
 */
public final class PlaceMarkImpl extends KmlFeature implements PlaceMark {

    private PointImpl point = null;

    private LineStringImpl line_string = null;

    /**
     * Unlike the other fields, the ring is typed by the interface, so any LinearRing
     * implementation can be stored.
     */
    private LinearRing linear_ring = null;

    private PolygonImpl polygon = null;

    private StyleImpl style = null;


    /**
     * Constructor
     */
    public PlaceMarkImpl(String a_styleUrl) {
        // Passes the style URL and the fixed type name "Placemark" to the base feature.
        super(a_styleUrl, "Placemark");
    }


    /**
     * Setters take the concrete classes while getters return the KML interfaces, so readers see
     * only the interface types.
     */
    public final Point getPoint() {
        return point;
    }
    public final void setPoint(PointImpl a_point) {
        point = a_point;
    }

    public final LineString getLineString() {
        return line_string;
    }
    public final void setLineString(LineStringImpl a_line_string) {
        line_string = a_line_string;
    }

    public final Polygon getPolygon() {
        return polygon;
    }
    public final void setPolygon(PolygonImpl a_polygon) {
        polygon = a_polygon;
    }

    public final Style getStyle() {
        return style;
    }
    public final void setStyle(StyleImpl a_style) {
        style = a_style;
    }

    public final LinearRing getLinearRing() {
        return linear_ring;
    }
    public final void setLinearRing(LinearRing a_linear_ring) {
        linear_ring = a_linear_ring;
    }
}
