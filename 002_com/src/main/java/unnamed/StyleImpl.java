/*
 * Groups the icon, line and polygon sub-styles of one KML style under an id set once in the
 * constructor. Each sub-style starts null and can be replaced through its setter.
 */
package unnamed;

import com.nokia.maps.kml.ColorStyle;
import com.nokia.maps.kml.IconStyle;
import com.nokia.maps.kml.LineStyle;
import com.nokia.maps.kml.Style;

/**
 * Represents a KML style.
 *
 */
public final class StyleImpl implements Style {

    private final String id;

    private IconStyleImpl iconStyle = null;
    private LineStyleImpl lineStyle = null;
    /**
     * Polygon styling is stored as a plain color style, so getPolyStyle exposes only its color
     * settings.
     */
    private ColorStyleImpl polyStyle = null;


    /**
     * Constructs the style.
     */
    public StyleImpl(String a_id) {
        id = a_id;
    }


    public final String getId() {
        return id;
    }
    public final IconStyle getIconStyle() {
        return iconStyle;
    }
    public final void setIconStyle(IconStyleImpl a_style) {
        iconStyle = a_style;
    }
    public final LineStyle getLineStyle() {
        return lineStyle;
    }
    public final void setLineStyle(LineStyleImpl a_style) {
        lineStyle = a_style;
    }
    public final ColorStyle getPolyStyle() {
        return polyStyle;
    }
    public final void setPolyStyle(ColorStyleImpl a_style) {
        polyStyle = a_style;
    }


}
