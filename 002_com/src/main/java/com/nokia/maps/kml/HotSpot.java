package com.nokia.maps.kml;

/**
 * represents a 2D point 
 */
public interface HotSpot {
    
    /**
     * Tag and attribute names for the hotSpot element. x and y are read together with their unit
     * attributes, so a value means nothing without its unit.
     */
    public static final String ELEMENT = "hotSpot";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String X_UNITS = "xunits";
    public static final String Y_UNITS = "yunits";

    // units types for IconStyle
    public static final String UNIT_PIXELS = "pixels";
    /**
     * fraction is relative to the icon size. insetPixels counts from the opposite edge.
     */
    public static final String UNIT_FRACTION = "fraction";
    public static final String UNIT_INSET_PIXELS = "insetPixels";

    /**
     * @return the x value
     */
    String getX() ;

    /**
     * @return the y value
     */
    String getY();

    /**
     * @return the x units: fraction, pixels or insetPixels
     */
    String getxUnits();

    /**
     * @return the y units: fraction, pixels or insetPixels
     */   
    String getyUnits();
}
