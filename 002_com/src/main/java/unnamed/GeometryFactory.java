/*
 * Builds a renderer for a KML place mark, using the document and scale fixed at construction for
 * every call. createGeometry looks up the normal and highlight styles by the mark's style URL,
 * then picks the renderer type from the mark's geometry.
 */
package unnamed;

import com.nokia.maps.kml.Document;
import com.nokia.maps.kml.PlaceMark;
import com.nokia.maps.kml.Style;

/**
 * Factory for geometry renderers.
 *
 */
public final class GeometryFactory {

    private final double scale;

    private final Document document;


    /**
     * Constructor for the factory
     */
    public GeometryFactory(Document a_document, double a_scale) {
        document = a_document;
        scale = a_scale;
    }

    /**
     * Creates a geometry renderer for the given Place Mark.
     *
     * @param a_pm Place Mark containing the geometry
     * @return used geometry renderers
     */
    public final GeometryMapper createGeometry(PlaceMark a_pm) {
        GeometryMapper gm = null;
        Style default_style = a_pm.getStyle();
        Style normal = document.getStyle(a_pm.getStyleUrl(), "normal");
        Style highlighted = document.getStyle(a_pm.getStyleUrl(), "highlight");

        Style style = null;

        // A document style for the normal state takes precedence; without one the mark's inline
        // style is used, which may also be null.
        if (normal == null) {
            style = default_style;
        } else {
            style = normal;
        }

        // The first geometry found wins, checked in this order, so a mark with none returns null;
        // only point and polygon renderers get the highlight style.
        if (a_pm.getPoint() != null) {
            gm = new PointObject(a_pm.getPoint(), style, highlighted, scale);
        } else if (a_pm.getPolygon() != null) {
            gm = new PolygonObject(a_pm.getPolygon(), style, highlighted);
        } else if (a_pm.getLineString() != null) {
            gm = new LineStringObject(a_pm.getLineString(), style);
        } else if (a_pm.getLinearRing() != null) {
            gm = new LinearRingObject(a_pm.getLinearRing(), style);
        }

        return gm;
    }

}
