package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.kml.LineString;
import com.nokia.maps.kml.Style;
import com.nokia.maps.map.MapFactory;
import com.nokia.maps.map.MapObject;
import com.nokia.maps.map.MapPolyline;

/**
 *
 * Creates a line from a KML component.
 */
public final class LineStringObject extends GeometryMapper {

    private final GeoCoordinate[] coordinates;
    private final int strokeWidth;

    /**
     * Creates a geometry mapper for a LineString element.
     *
     * @param lineString the geometry element.
     * @param style the style object.
     */
    protected LineStringObject(LineString lineString, Style style) {
        super(lineString, style);

        // defaultColor falls back to the value color holds before this assignment, so it must run
        // before color is overwritten.
        color = defaultColor(super.style);
        coordinates = parseCoordinates(((LineString) geometry).getCoordinates());
        strokeWidth = parseLineWidth(super.style);
    }

    /**
     * Creates a map representation of the geometry data.
     *
     * @param factory the map factory to use.
     * @return a map object representing the geometry data.
     */
    protected final MapObject createMapObject(MapFactory factory) {

        // Width and coordinates are parsed once in the constructor. Each call builds a new
        // polyline.
        MapPolyline polyline = factory.createMapPolyline(coordinates, strokeWidth);
        polyline.setColor(color);
        return polyline;
    }

    /**
     * Returns the color of this component.
     *
     * If the style defines no line style, the current color is kept.
     *
     * @param style the style object to use for determining the color.
     * @return the color to use for createMapObject.
     */
    protected final int defaultColor(Style style) {
        // Without a style or line style, the current color is kept unchanged.
        int colorValue = color;
        if (style != null && style.getLineStyle() != null) {
            colorValue = parseColor(style.getLineStyle());
        }
        return colorValue;
    }

}
