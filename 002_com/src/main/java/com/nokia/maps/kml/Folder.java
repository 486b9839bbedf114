package com.nokia.maps.kml;

/**
 * a Folder is a container for features having a name and a description
 * (like Feature). A Folder can contain Folder and Placemark elements.
 */
public interface Folder extends Feature {
    /**
     * Tag name of the Folder element. A folder can nest further folders.
     */
    public static final String ELEMENT = "Folder";
    /**
     * get the  <Placemark></Placemark> elements for this Folder
     * @return the placemarks
     */
    PlaceMark[] getPlaceMarks();
    
    /**
     * get the <Folder></Folder> elements for this Folder
     * @return the folders
     */
    Folder[] getFolders();
}
