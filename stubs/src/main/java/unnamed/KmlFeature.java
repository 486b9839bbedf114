// Stand-in for the map library's KML feature base (not in the tree): the simple values of a Document,
// Folder or Placemark, kept under their KML element names, plus its ExtendedData.
package unnamed;

import com.nokia.maps.kml.Feature;

import java.util.Hashtable;

public class KmlFeature implements Feature {
    final Hashtable values = new Hashtable();
    final Hashtable extendedData = new Hashtable();
    private final String type;
    String id;

    public KmlFeature(String styleUrl, String type) {
        this.type = type;
        set(STYLE_URL, styleUrl);
    }

    /** A copy of another feature's values. */
    public KmlFeature(Feature feature) {
        this(feature.getStyleUrl(), feature.getType());
        id = feature.getId();
        set(NAME, feature.getName());
        set(DESCRIPTION, feature.getDescription());
        set(ADDRESS, feature.getAddress());
        set(PHONENUMBER, feature.getPhoneNumber());
        set(SNIPPET, feature.getSnippet());
        Hashtable data = feature.getExtendedData();
        for (java.util.Enumeration e = data.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            extendedData.put(key, data.get(key));
        }
    }

    final void set(String element, String value) {
        if (value != null) {
            values.put(element, value);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return (String) values.get(NAME);
    }

    public String getDescription() {
        return (String) values.get(DESCRIPTION);
    }

    public String getAddress() {
        return (String) values.get(ADDRESS);
    }

    public String getPhoneNumber() {
        return (String) values.get(PHONENUMBER);
    }

    public String getSnippet() {
        return (String) values.get(SNIPPET);
    }

    public String getStyleUrl() {
        return (String) values.get(STYLE_URL);
    }

    public String getType() {
        return type;
    }

    public Hashtable getExtendedData() {
        return extendedData;
    }
}
