package com.nokia.maps.kml;

/**
 * Groups the per-type styles under an id, so features can refer to it through styleUrl.
 */
public interface Style {
    public static final String ELEMENT = "Style";

    /**
     * Id of the style
     * @return Id
     */
    String getId();

    /**
     * Icon style
     * @return the icon style
     */
    IconStyle getIconStyle();

    /**
     * Line style
     * @return the line style
     */
    LineStyle getLineStyle();

    /**
     * Poly style
     * @return the poly style
     */
    ColorStyle getPolyStyle();
}
