package com.nokia.maps.kml;

import java.util.Hashtable;

/**
 *
 * KML FEATURE Interface
 *
 * The 'abstract' Feature element is never actually used in a KML file. It
 * exists in KML specification only to serve as a base for other feature types.
 *
 * Feature is extended by Document, Folder and Placemark Element
 *
 */
public interface Feature {

    /**
     * Tag names of the child elements common to every feature. The mixed case, as in Snippet and
     * ExtendedData, follows the KML tags and must not be normalized.
     */
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String ADDRESS = "address";
    public static final String PHONENUMBER = "phoneNumber";
    public static final String SNIPPET = "Snippet";
    public static final String STYLE_URL = "styleUrl";
    public static final String EXTENDED_DATA = "ExtendedData";
    //  Data Elements contained inside ExtendedData
    public static final String SIMPLE_DATA = "SimpleData";
    /**
     * Data and SimpleData are only recognized inside ExtendedData.
     */
    public static final String DATA = "Data";
    

    /**
     * id attribute as found in Document, Style, Placemark, Folder, etc
     *
     * @return attribute defined in the tag
     */
    String getId();

    /**
     * Returns element of type <name></name>
     * @return <name></name> tag contents
     */
    String getName();

    /**
     * Returns element of type <description></description>
     * @return <description></description> tag contents
     */
    String getDescription();

    /**
     * Returns the address tag contents as raw text.
     */
    String getAddress();

    /**
     * Returns the phoneNumber tag contents as raw text.
     */
    String getPhoneNumber();

    /**
     * Returns element of type <Snippet></Snippet>
     * @return <Snippet></Snippet> tag contents
     */
    String getSnippet();

    /**
     * Returns element of type <styleUrl></styleUrl>
     * @return <styleUrl></styleUrl> tag contents
     */
    String getStyleUrl();

    /**
     * Get type of feature: placemark, folder etc
     * @return the feature type
     */
    String getType();
    /**
     * Entries gathered from ExtendedData. The raw Hashtable gives no key or value types.
     */
    Hashtable getExtendedData();
}
