package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.kml.HotSpot;
import com.nokia.maps.kml.Style;
import com.nokia.maps.map.MapFactory;
import com.nokia.maps.map.MapMarker;
import com.nokia.maps.map.MapObject;
import com.nokia.maps.map.Point;

import javax.microedition.lcdui.Image;

/**
 *
 * Creates a point object from a KML component.
 */
public final class PointObject extends HighlightableGeometry {

    private final GeoCoordinate position;
    private final Image icon;
    private final Image hoverIcon;
    private final Point anchor;
    private final Point hoverAnchor;
    private final double scale;

    /**
     * Creates a Point object.
     *
     * The icons are loaded and scaled when the object is constructed.
     *
     * @param point a KML point component.
     * @param style a style object for this mapper.
     * @param highlightStyle a highlight style object.
     * @param scale the scale applied to icons and standard markers.
     */
    protected PointObject(com.nokia.maps.kml.Point point, Style style, Style highlightStyle, double scale) {
        super(point, style, highlightStyle);

        // Must be set before loadScaledIcon, which multiplies by it.
        this.scale = scale;
        color = defaultColor(super.style);
        highlightColor = defaultColor(super.highlightStyle);
        icon = loadScaledIcon(super.style);
        // The anchor is computed from the already scaled icon, so fraction hotspots use the scaled
        // size.
        anchor = computeAnchor(icon, super.style);
        hoverIcon = loadScaledIcon(super.highlightStyle);
        hoverAnchor = computeAnchor(hoverIcon, super.highlightStyle);
        // The icon and hover icon are loaded and scaled here, once per object, not on each
        // createMapObject call.
        position = parseCoordinate(((com.nokia.maps.kml.Point) geometry).getCoordinates());

    }

    /**
     * Creates a map representation of the geometry data.
     *
     * @param factory the map factory to use.
     * @return a map object representing the geometry data.
     */
    protected final MapObject createMapObject(MapFactory factory) {

        MapObject markerObject;

        if (icon != null) {
            MapMarker marker = factory.createMapMarker(position, icon);
            marker.setAnchor(anchor);
            markerObject = marker;
        } else {
            // Without an icon, a standard marker sized by scale is used. For example, scale 1.5
            // gives (int) 12.0 = 12.
            markerObject = factory.createStandardMarker(position, (int) (8.0 * scale), null, 11);
        }

        return markerObject;

    }

    /**
     * Creates a map representation of the geometry data.
     *
     * @param factory the map factory to use.
     * @return a map object representing the highlight geometry data.
     */
    public final MapObject createHighlightMapObject(MapFactory factory) {

        MapObject markerObject;

        if (hoverIcon != null) {
            MapMarker marker = factory.createMapMarker(position, hoverIcon);
            marker.setAnchor(hoverAnchor);
            markerObject = marker;
        } else {
            // Uses the same standard marker as the normal state when there is no hover icon.
            markerObject = factory.createStandardMarker(position, (int) (8.0 * scale), null, 11);
        }

        return markerObject;
    }

    /**
     * Tests whether the mapped item has a special highlight representation.
     *
     * @return true if the KMLMapper knows how to represent the highlight state.
     */
    public final boolean hasHighlight() {
        // With an icon, a highlight exists only if a hover icon exists and differs from the icon
        // under equals. Without an icon, the superclass decides.
        if (icon != null) {
            return (hoverIcon != null) && !icon.equals(hoverIcon);
        } else {
            return super.hasHighlight();
        }
    }

    /**
     * Computes the anchor point of an icon from the HotSpot of the style.
     *
     * @param image the image whose dimensions may be used in some calculations.
     * @param style the Style element associated with this component.
     * @return the anchor point for the map object.
     */
    private static Point computeAnchor(Image image, Style style) {
        // The default anchor is the image centre: a 32x20 icon gives (16, 10). With no image it is
        // (0, 0).
        int x = (image == null) ? 0 : image.getWidth() / 2;
        int y = (image == null) ? 0 : image.getHeight() / 2;

        if (image != null) {
            HotSpot hotSpot = ((style != null) && (style.getIconStyle() != null)) ? style.getIconStyle().getHotSpot() : null;
            if (hotSpot != null) {
                // Units other than the three listed leave the centre value. "pixels" is used as
                // is, "fraction" is multiplied by the size and "insetPixels" is negated; for
                // example, fraction 0.5 on width 40 gives 20.
                if ("pixels".equals(hotSpot.getxUnits())) {
                    x = parseIntOrZero(hotSpot.getX());
                } else if ("fraction".equals(hotSpot.getxUnits())) {
                    x = (int) (image.getWidth() * parseDoubleOrZero(hotSpot.getX()));
                } else if ("insetPixels".equals(hotSpot.getxUnits())) {
                    x = -parseIntOrZero(hotSpot.getX());
                }

                if ("pixels".equals(hotSpot.getyUnits())) {
                    y = parseIntOrZero(hotSpot.getY());
                } else if ("fraction".equals(hotSpot.getyUnits())) {
                    y = (int) (image.getHeight() * parseDoubleOrZero(hotSpot.getY()));
                } else if ("insetPixels".equals(hotSpot.getyUnits())) {
                    y = -parseIntOrZero(hotSpot.getY());
                }
            }
        }
        return new Point(x, y);
    }

    /**
     * Returns the icon of the style, scaled by this object's scale and the
     * scale of the icon style.
     *
     * @param style the Style element associated with the Point component.
     * @return the icon image, or null if the style has no icon style.
     */
    private Image loadScaledIcon(Style style) {
        Image image = null;
        if (style != null && style.getIconStyle() != null) {

            image = style.getIconStyle().getIcon().getImage();

            String scaleString = style.getIconStyle().getScale();
            // A missing or empty scale string means only this object's scale applies. Icon scale
            // "2" with scale 1.5 gives 3.0.
            double iconScale = (scaleString != null && !"".equals(scaleString))
                    ? (parseDoubleOrZero(scaleString) * scale)
                    : scale;

            // A unit or non-positive scale returns the original image unchanged.
            if (iconScale > 0 && iconScale != 1) {
                int[] srcrgb;
                int[] dstrgb;
                final int w = image.getWidth();
                final int h = image.getHeight();
                // Sizes truncate, so 30x30 at 1.5 becomes 45x45.
                final int dw = Math.max(1, (int) (image.getWidth() * iconScale));
                final int dh = Math.max(1, (int) (image.getHeight() * iconScale));
                srcrgb = new int[w * h];
                image.getRGB(srcrgb, 0, w, 0, 0, w, h);
                dstrgb = new int[dw * dh];
                // Nearest-neighbour resampling with integer error accumulation
                int ifrac = h % dh;
                int idec = h / dh;
                idec = (idec - 1) * w;
                int jfrac = w % dw;
                int jdec = w / dw;
                int jlast = 0;
                int ilast = 0;
                int p = 0;
                for (int i = dh; i > 0; i--) {
                    int jerr = 0;
                    for (int j = dw; j > 0; j--) {
                        dstrgb[p++] = srcrgb[jlast];
                        jlast += jdec;
                        jerr += jfrac;
                        if (jerr >= dw) {
                            jerr -= dw;
                            jlast++;
                        }
                    }
                    jlast += idec;
                    ilast += ifrac;
                    if (ilast >= dh) {
                        ilast -= dh;
                        jlast += w;
                    }
                }
                // Created with alpha processing on, so transparent pixels of the icon stay
                // transparent.
                image = Image.createRGBImage(dstrgb, dw, dh, true);
            }
        }
        return image;
    }

}
