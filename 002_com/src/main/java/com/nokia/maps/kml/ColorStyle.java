package com.nokia.maps.kml;

/**
 * Shared base for IconStyle, LineStyle and PolyStyle. The color is kept as the raw aabbggrr hex
 * text, so callers must parse it and reorder the channels themselves.
 */
public interface ColorStyle {

    /**
     * Normal color mode
     */
    public static final String MODE_NORMAL = "normal";
    /**
     * Random color mode
     */
    public static final String MODE_RANDOM = "random";

    /**
     * Tag names used to match child elements while parsing a style. They are case sensitive and
     * must match the KML spelling exactly.
     */
    public static final String COLOR_MODE = "colorMode";
    public static final String COLOR = "color";

    /**
     * Returns the ColorStyle color. 
     * Color and opacity (alpha) values are expressed in hexadecimal
     * notation. The range of values for any one color is 0 to 255 (00 to ff). For alpha,
     * 00 is fully transparent, ff is fully opaque. The order of expression is aabbggrr,
     * where aa=alpha (00 to ff); bb=blue (00 to ff); gg=green (00 to ff); rr=red (00 to ff).
     * For example, if you want to apply a blue color with 50 percent opacity to an overlay,
     * you would specify the following: <color>7fff0000</color>,
     * where alpha=0x7f, blue=0xff, green=0x00, and red=0x00.
     * @return color as aabbggrr hex string
     */
    String getColor();
    /**
     * Returns the ColorStyle color mode. 
     * @return either <b><i>random</i></b> or <b><i>normal</i></b>
     */
    String getColorMode() ;
}
