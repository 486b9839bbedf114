package com.nokia.maps.kml;

/**
 * The icon part of a Style. It adds an icon, a scale and an anchor point to the inherited color.
 */
public interface IconStyle extends ColorStyle {
    public static final String ELEMENT = "IconStyle";
    /**
     * scale is returned as unparsed text, like the other numeric values here.
     */
    public static final String SCALE = "scale";
    /**
     * Returns element of type <Icon></Icon>
     * @return the icon
     */
    Icon getIcon();
    /**
     * Returns element of type <scale></scale>
     * @return the scale
     */
    String getScale();
    /**
     * Returns element of type <hotSpot></hotSpot>
     * @return the hot spot
     */
    HotSpot getHotSpot();
}
