package com.nokia.maps.kml;

import javax.microedition.lcdui.Image;

/**
 * An Icon represents an image referenced by its href.
 */
public interface Icon {

    /**
     * Tag names for Icon. The image is located through the href text.
     */
    public static final String ELEMENT = "Icon";
    public static final String HREF = "href";
    
    /**
     * <href></href> contents 
     * @return the href
     */
    String getHref();
    
    /**
     * get the icon as image
     * @return the image
     */
    Image getImage();
}
