package unnamed;

import com.nokia.maps.kml.Geometry;
import com.nokia.maps.kml.Style;
import com.nokia.maps.map.MapFactory;
import com.nokia.maps.map.MapObject;

/**
 * Base class for highlightable geometry rendering.
 *
 */
public abstract class HighlightableGeometry extends GeometryMapper {

    /** Style for the highlighted geometry. */
    final Style highlightStyle;

    /** Color for the highlighted shape. */
    int highlightColor = 0xFF1080DD;


    /**
     * Constructs the shape.
     */
    protected HighlightableGeometry(Geometry a_pm, Style a_style, Style a_highlightStyle) {
        super(a_pm, a_style);
        this.highlightStyle = a_highlightStyle;
    }


    /**
     * Method for creating MapObject for the highlighted geometry.
     *
     * @param a_map_factory Factory to create MapObjects
     * @return Highlighted MapObject instance
     */
    public abstract MapObject createHighlightMapObject(MapFactory a_map_factory);


    /**
     * Return true of the geometry has highlighted mapping.
     *
     * @return true in case of existing highlighted MapObject
     */
    public boolean hasHighlight() {
        // Highlight counts only when it changes the color; a highlight with the same color is
        // treated as none.
        if (highlightStyle != null && color != highlightColor) {
            return true;
        }
        return false;
    }
}
