package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.kml.LinearRing;
import com.nokia.maps.kml.Polygon;
import com.nokia.maps.kml.Style;
import com.nokia.maps.map.MapContainer;
import com.nokia.maps.map.MapFactory;
import com.nokia.maps.map.MapObject;
import com.nokia.maps.map.MapPolygon;

/**
 *
 * Creates a MapPolygon from a KML component.
 */
public final class PolygonObject extends HighlightableGeometry {

    private final GeoCoordinate[] outline;

    /**
     * Creates a geometry mapper for a Polygon element.
     *
     * @param polygon the geometry element.
     * @param style the style object.
     * @param highlightStyle the style object to use for highlights.
     */
    protected PolygonObject(Polygon polygon, Style style, Style highlightStyle) {
        super(polygon, style, highlightStyle);

        color = defaultColor(super.style);
        highlightColor = defaultColor(super.highlightStyle);

        // Only the outer boundary is parsed up front. Inner boundaries are read again on each
        // createMapObject call.
        outline = parseCoordinates(((Polygon) geometry).getOuterBoundary().getCoordinates());
    }

    /**
     * Adds the inner boundaries as polygons with color -1, drawn above the
     * outer boundary.
     *
     * @param insetBoundaries collection of inner boundaries
     * @param factory the map factory to create objects for
     * @param container the container to add the polygons to
     * @throws IllegalArgumentException if the geometry data is invalid.
     */
    private static void addHoles(LinearRing[] insetBoundaries, MapFactory factory,
                                 MapContainer container) throws IllegalArgumentException {

        // Each inner boundary becomes its own polygon with color -1 at zIndex 1, so it is drawn
        // above the outer polygon at zIndex 0.
        for (int i = 0; i < insetBoundaries.length; i++) {
            MapPolygon mapPolygon = factory.createMapPolygon(
                    parseCoordinates(insetBoundaries[i].getCoordinates()));
            mapPolygon.setColor(-1);
            mapPolygon.setzIndex(1);
            container.addMapObject(mapPolygon);
        }
    }

    /**
     * Creates a map representation of the geometry data.
     *
     * @param factory the map factory to use.
     * @return a map object representing the geometry data.
     */
    protected final MapObject createMapObject(MapFactory factory) {

        // An empty inner-boundary array gives a bare polygon, so callers may get either a
        // MapPolygon or a MapContainer.
        LinearRing[] insetBoundaries = ((Polygon) geometry).getInnerBoundaries();

        MapPolygon polygon = factory.createMapPolygon(outline);
        polygon.setColor(color);

        if (insetBoundaries.length > 0) {
            // Placed at zIndex 0 so the holes at zIndex 1 render on top of it.
            polygon.setzIndex(0);
            MapContainer container = factory.createMapContainer();
            addHoles(insetBoundaries, factory, container);
            container.addMapObject(polygon);
            return container;
        } else {
            return polygon;
        }
    }

    /**
     * Creates a map representation of the geometry data.
     *
     * @param factory the map factory to use.
     * @return a map object representing the highlight geometry data.
     */
    public final MapObject createHighlightMapObject(MapFactory factory) {

        LinearRing[] insetBoundaries = ((Polygon) geometry).getInnerBoundaries();

        // Shares the parsed outline with the normal object and differs only in highlightColor.
        MapPolygon polygon = factory.createMapPolygon(outline);
        polygon.setColor(highlightColor);

        if (insetBoundaries.length > 0) {
            polygon.setzIndex(0);
            MapContainer container = factory.createMapContainer();
            addHoles(insetBoundaries, factory, container);
            container.addMapObject(polygon);
            return container;
        } else {
            return polygon;
        }
    }

    /**
     * Returns the color of this component.
     *
     * If the style defines no poly style, the current color is kept.
     *
     * @param style the style object to use for determining the color.
     * @return the color to use for createMapObject.
     */
    protected final int defaultColor(Style style) {
        // Without a style or poly style, the current color is kept unchanged.
        int colorValue = color;
        if (style != null && style.getPolyStyle() != null) {
            colorValue = parseColor(style.getPolyStyle());
        }
        return colorValue;
    }

}
