/*
 * Maps keys to style URLs under a fixed id.
 */
package unnamed;

import com.nokia.maps.kml.StyleMap;

import java.util.Hashtable;

/**
 * This class contains a standard KML Style Map class.
 *
 */
public final class StyleMapImpl implements StyleMap {

    private final String id;

    private final Hashtable styleUrls;


    /**
     * Constructor
     */
    public StyleMapImpl(String a_id) {
        id = a_id;
        styleUrls = new Hashtable();
    }


    public final String getId() {
        return id;
    }


    public final void putPair(PairImpl a_pair) {
        // Hashtable rejects null keys and values, so both parts of the pair must be set; a
        // repeated key replaces the earlier URL, and an unknown key later reads as null.
        styleUrls.put(a_pair.getKey(), a_pair.getStyleUrl());
    }
    public final String getStyleUrl(String a_key) {
        return (String) styleUrls.get(a_key);
    }
}
