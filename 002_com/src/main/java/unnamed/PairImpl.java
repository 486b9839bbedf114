/*
 * Holds one key and style URL as plain fields, both null until set; StyleMapImpl.putPair reads the
 * two values through these getters.
 */
package unnamed;

import com.nokia.maps.kml.Pair;

/**
 * This class contains a standard KML Pair class.
 *
 */
public final class PairImpl implements Pair {

    private String key;
    private String styleUrl;


    /**
     * Constructor
     */
    public PairImpl() {
    }


    public final String getKey() {
        return key;
    }
    public final String getStyleUrl() {
        return styleUrl;
    }


    public final void setKey(String a_key) {
        key = a_key;
    }
    public final void setStyleUrl(String a_styleUrl) {
        styleUrl = a_styleUrl;
    }
}
