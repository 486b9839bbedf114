package com.nokia.maps.kml;

/**
 * A Document has a name, a description and optional styles.
 * A Document may contain PlaceMarks and Folder elements
 */
public interface Document extends Feature {

    /**
     * Tag name of the Document element. It is case sensitive, like all the ELEMENT constants.
     */
    public static final String ELEMENT = "Document";
    
    /**
     * get the Placemark elements for this document
     * @return the placemarks
     */
    PlaceMark[] getPlaceMarks();
    
    /**
     * get the Folder elements for this document
     * @return the folders
     */
    Folder[] getFolders();
    
    /**
     * Gets the Style element.
     * @param id id of the Style
     * @param uri uri of the Style
     * @return Style
     */
    Style getStyle(String id, String uri);
}
