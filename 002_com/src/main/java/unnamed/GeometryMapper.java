package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.kml.ColorStyle;
import com.nokia.maps.kml.Geometry;
import com.nokia.maps.kml.Style;
import com.nokia.maps.map.MapFactory;
import com.nokia.maps.map.MapObject;

import java.util.Random;
import java.util.Vector;

/**
 * Base class for shape rendering.
 *
 */
public abstract class GeometryMapper {

    /** Style for the shape. */
    final Style style;

    /** Geometry of the shape. */
    final Geometry geometry;

    private static final Random RANDOM = new Random();

    /** Color for the shape. */
    int color = 0xFF1080DD;


    /**
     * Constructs the shape.
     */
    protected GeometryMapper(Geometry a_pm, Style a_style) {
        this.style = a_style;
        this.geometry = a_pm;
    }

    /**
     * Color for the given style.
     *
     * @param a_style Style for the shape
     * @return the default color
     */
    protected int defaultColor(Style a_style) {
        return 0xFF1080DD;
    }

    /**
     * Method for creating MapObject using the style.
     *
     * @param a_map_factory Factory to create MapObjects
     * @return MapObject instance for the style
     */
    protected abstract MapObject createMapObject(MapFactory a_map_factory);

    /**
     * Get coordinates for the shape.
     *
     * @param a_coords Element with the coordinates
     * @return coordinate list
     */
    protected static GeoCoordinate[] parseCoordinates(String a_coords)
            throws NumberFormatException {
        Vector coords = new Vector();

        // Coordinate separator is either whitespace or newline
        while (a_coords.length() > 0) {
            String coord;
            // The earlier of a newline or a space is split first; a separator at index 0 is never
            // found, which is why input is trimmed after each cut.
            if (a_coords.indexOf('\n') > 0 && (a_coords.indexOf(' ') < 0
                    || a_coords.indexOf('\n') < a_coords.indexOf(' '))) {
                coord = a_coords.substring(0, a_coords.indexOf('\n')).trim();
                a_coords =
                        a_coords.substring(a_coords.indexOf('\n') + 1).trim();
            } else if (a_coords.indexOf(" ") > 0) {
                coord = a_coords.substring(0, a_coords.indexOf(" ")).trim();
                a_coords =
                        a_coords.substring(a_coords.indexOf(" ") + 1).trim();
            } else {
                coord = a_coords.trim();
                a_coords = "";
            }
            coords.addElement(parseCoordinate(coord));
        }

        GeoCoordinate[] out = new GeoCoordinate[coords.size()];
        coords.copyInto(out);
        return out;
    }

    /**
     * Parse the color and the color mode of the given KML color style.
     *
     * @param a_style the style definition
     * @return the color parsed from the document
     */
    protected static int parseColor(ColorStyle a_style) {
        // KML colors are aabbggrr hex text; an empty value falls back to the default opaque blue.
        if (a_style.getColor() == null || "".equals(a_style.getColor())) {
            return 0xFF1080DD;
        }
        int out = 0;

        String str = a_style.getColor().toUpperCase();
        final String hex = "0123456789ABCDEF";
        int value;

        for (int i = 0; i < str.length(); i++) {
            // Characters that are not hex give -1 and corrupt the value.
            value = hex.indexOf(str.charAt(i));

            // Randomize if needed
            if (i > 1 && "random".equals(a_style.getColorMode())) {
                value = RANDOM.nextInt(value + 1);
            }
            out = (out << 4) + value;
        }

        // We got a color value with alpha and need to swap R and B
        return (out & 0xff00ff00) + ((out & 0xff) << 16) +
                (out & 0xff0000) / 65536;
    }

    /**
     * Get coordinate from given text
     *
     * @param a_coord Text with coordinate
     * @return coordinate
     */
    protected static GeoCoordinate parseCoordinate(String a_coord)
            throws NumberFormatException {
        String lat, lon;

        // KML order is lon,lat[,alt]; a missing comma throws StringIndexOutOfBoundsException.
        lon = a_coord.substring(0, a_coord.indexOf(",")).trim();
        a_coord = a_coord.substring(a_coord.indexOf(",") + 1).trim();

        float altitude = Float.NaN;

        if (a_coord.indexOf(",") > 0) {
            lat = a_coord.substring(0, a_coord.indexOf(",")).trim();
            altitude =
                    Float.parseFloat(a_coord.substring(a_coord.indexOf(",") + 1).
                            trim());
        } else {
            lat = a_coord.trim();
        }

        return new GeoCoordinate(
                Double.parseDouble(lat), Double.parseDouble(lon), altitude);
    }


    /**
     * Parse a double value and return a defualt value if the given
     * value cannot be parsed.
     *
     * @param a_value the value to be parsed
     * @return default value (0) if the value cannot be parsed
     */
    protected static double parseDoubleOrZero(String a_value) {
        double value = 0.;
        try {
            value = Double.parseDouble(a_value);
        } catch (NumberFormatException e) {
        }
        return value;
    }

    /**
     * Parse an integer value and return a defualt value if the given
     * value cannot be parsed.
     *
     * @param a_value the value to be parsed
     * @return default value (0) if the value cannot be parsed
     */
    protected static int parseIntOrZero(String a_value) {
        int value = 0;
        try {
            value = Integer.parseInt(a_value);
        } catch (NumberFormatException e) {
        }
        return value;
    }

    /**
     * Line width in pixels.
     *
     * @return line width in pixels.
     */
    protected static int parseLineWidth(Style a_style) {
        double width = 3;    // Default width

        if (a_style != null) {
            if (a_style.getLineStyle() != null) {
                // Text that cannot be parsed becomes 0, and the width is then clamped into 1..12
                // pixels.
                width = parseDoubleOrZero(a_style.getLineStyle().getWidth());
                if (width > 12.) {
                    width = 12.;
                }
            }
        }
        if (width > 1.) {
            return (int) width;
        } else {
            return 1;
        }
    }
}
