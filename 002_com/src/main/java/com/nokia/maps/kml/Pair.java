package com.nokia.maps.kml;

/**
 * A key-value pair. The key indicates whether the Style is for normal mode or highlight mode of the StyleMap.
 */
public interface Pair {
    /**
     * Tag names for one StyleMap entry. The key is either normal or highlight.
     */
    public static final String ELEMENT = "Pair";

    public static final String KEY = "key";
    public static final String  STYLE_URL = "styleUrl";

    /**
     * Key value of the pair <key></key>
     */
    String getKey();

    /**
     * Reference to a Style
     * @return the style url
     */
    String getStyleUrl();

    
}
