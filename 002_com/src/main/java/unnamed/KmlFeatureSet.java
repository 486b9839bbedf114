package unnamed;

import com.nokia.maps.kml.Document;
import com.nokia.maps.kml.Feature;
import com.nokia.maps.kml.Folder;
import com.nokia.maps.kml.PlaceMark;
import com.nokia.maps.kml.component.KMLMapComponent;
import com.nokia.maps.kml.component.KMLResultSet;
import com.nokia.maps.map.MapContainer;
import com.nokia.maps.map.MapFactory;
import com.nokia.maps.map.MapObject;

import java.util.Vector;

/**
 *
 * This class provides the main access points to the mapped KML document.
 */
public final class KmlFeatureSet implements KMLResultSet {

    /**
     * The factory is kept because folder containers and placemark map objects are created from it
     * after the constructor's own container.
     */
    private final MapFactory factory;
    private final MapContainer container;
    private final Vector features;
    private final GeometryFactory objectBuilder;
    private final KmlMapComponentImpl kmlComponent;

    /**
     * Creates a KmlFeatureSet.
     *
     * @param document the parsed KML Document from which to create map
     * representations.
     * @param factory the MapFactory to use for creating map representations.
     * @param pixelScale the scale applied to icons and standard markers.
     * @throws IllegalArgumentException if the document is null.
     */
    public KmlFeatureSet(final Document document, final MapFactory factory,
            double pixelScale) {

        if (document == null) {
            throw new IllegalArgumentException("KML Document cannot be null");
        }

        this.factory = factory;
        // Built before any placemark is added, since every placemark's geometry comes from this
        // builder and the given pixelScale.
        objectBuilder = new GeometryFactory(document, pixelScale);

        container = factory.createMapContainer();
        kmlComponent = new KmlMapComponentImpl();
        features = new Vector();

        // The document's own feature is always element 0 of getFeatures(). Its direct placemarks
        // follow, then each folder in depth-first order.
        features.addElement(new KmlFeature(document));
        addPlaceMarks(document.getPlaceMarks(), container);
        // At document level, placemarks come before folders. Inside a folder, nested folders come
        // before that folder's placemarks, so feature order differs between the two levels.
        addFolders(document.getFolders(), container);

    }

    /**
     * Processes folders and their contents and add them to the map
     * representation.
     *
     * @param folders the array of folders.
     * @param container the current map container.
     */
    private void addFolders(Folder[] folders, MapContainer container) {
        for (int i = 0; i < folders.length; i++) {
            // Each folder gets its own container, attached to its parent before it is filled, so
            // the container tree mirrors the KML folder tree.
            MapContainer folderContainer = factory.createMapContainer();
            container.addMapObject(folderContainer);
            features.addElement(new KmlFeature(folders[i]));
            addFolders(folders[i].getFolders(), folderContainer);
            addPlaceMarks(folders[i].getPlaceMarks(), folderContainer);
        }
    }

    /**
     * Processes PlaceMarks and their geometry contents and adds them into the
     * map presentation.
     *
     * @param marks the array of PlaceMark elements.
     * @param container the current MapContainer.
     */
    private void addPlaceMarks(PlaceMark[] marks, MapContainer container) {
        for (int i = 0; i < marks.length; i++) {
            // Each placemark yields exactly one map object, linked to its feature so the component
            // can resolve the object back to it.
            GeometryMapper geometry = objectBuilder.createGeometry(marks[i]);
            MapObject object = geometry.createMapObject(factory);
            KmlFeature feature = new KmlFeature(marks[i]);

            container.addMapObject(object);
            features.addElement(feature);
            kmlComponent.linkFeature(object, feature);

            // A highlight object is made once, here, and only for highlightable geometries that
            // report one. Other objects get no highlight link.
            if ((geometry instanceof HighlightableGeometry)) {
                HighlightableGeometry highlightable = (HighlightableGeometry) geometry;
                if (highlightable.hasHighlight()) {
                    kmlComponent.linkHighlight(object, highlightable.createHighlightMapObject(factory));
                }
            }
        }
    }

    /**
     * Returns the MapContainer that is to be rendered by the map.
     *
     * The returned container will have the MapObjects from this KmlFeatureSet
     * as child objects.
     *
     * @return the container that holds the content of the KML document.
     */
    public final MapContainer getContainer() {
        return container;
    }

    /**
     * The features in the KML document and the nested folders contained in it.
     *
     * @return the Features of the KML.
     */
    public final Feature[] getFeatures() {
        // A new array is returned on each call, so changing it does not change this set.
        Feature[] featureSetFeatures = new Feature[features.size()];
        features.copyInto(featureSetFeatures);
        return featureSetFeatures;
    }

    /**
     * A KMLMapComponent linking the map objects to their features and
     * highlight objects.
     *
     * @return a KMLMapComponent holding KML feature data.
     */
    public final KMLMapComponent getKMLMapComponent() {
        return kmlComponent;
    }

}
