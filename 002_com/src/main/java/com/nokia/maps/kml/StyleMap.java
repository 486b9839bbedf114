package com.nokia.maps.kml;

/**
 * Designed for pointing to multiple styles (normal , highlight)
 */
public interface StyleMap {
    /**
     * Maps the normal and highlight keys to style urls. The key strings match the KEY values used
     * by Pair.
     */
    public static final String ELEMENT = "StyleMap";

    public static final String NORMAL_STYLE = "normal";
    public static final String HIGHLIGHT_STYLE = "highlight";
    /**
     * Get StyleUrl for a pair Key
     * @param key {@link #NORMAL_STYLE} or {@link #HIGHLIGHT_STYLE}
     * @return Style Url
     */
    public String getStyleUrl(String key);

    /**
     * Id of the stylemap
     * @return the id
     */
    public String getId();
}
