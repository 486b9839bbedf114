package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.kml.LinearRing;
import com.nokia.maps.kml.Style;
import com.nokia.maps.map.MapFactory;
import com.nokia.maps.map.MapObject;
import com.nokia.maps.map.MapPolyline;

/**
 *
 * Creates a LinearRing from a KML component.
 */
public final class LinearRingObject extends GeometryMapper {

    private final int strokeWidth;
    private final GeoCoordinate[] coordinates;

    /**
     * Creates a geometry mapper object for a LinearRing component.
     *
     * @param linearRing the linear ring from the KML document.
     * @param style the associated style element.
     */
    protected LinearRingObject(LinearRing linearRing, Style style) {
        super(linearRing, style);
        // defaultColor reads the current color as its fallback, so this assignment has to use the
        // value held before it.
        color = defaultColor(super.style);
        coordinates = parseCoordinates(((LinearRing) geometry).getCoordinates());
        strokeWidth = parseLineWidth(super.style);
    }

    /**
     * Creates a map representation of the geometry data.
     *
     * @param factory the map factory to use.
     * @return a map object representing the geometry data.
     */
    protected final MapObject createMapObject(MapFactory factory) {

        // The ring is drawn as a polyline, not a filled polygon, with the same width and color
        // rules as a LineString.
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
