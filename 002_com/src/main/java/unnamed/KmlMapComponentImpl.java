package unnamed;

import com.nokia.maps.kml.Feature;
import com.nokia.maps.kml.component.KMLEventListener;
import com.nokia.maps.kml.component.KMLMapComponent;
import com.nokia.maps.map.MapObject;
import com.nokia.maps.map.Point;

import java.util.Hashtable;

/**
 * Map component impl.
 *
 */
public final class KmlMapComponentImpl extends MapComponent2
        implements KMLMapComponent {

    /** Map of original shape to highlighted shape MapObject. */
    private final Hashtable highlight_by_object = new Hashtable();
    /** Map of highlighted shape to original shape MapObject. */
    private final Hashtable original_by_highlight = new Hashtable();

    /** Map of Map Object to KML Feature. */
    private final Hashtable feature_by_object = new Hashtable();

    private MapObject highlighted_object;
    private Feature focused_feature, previous_focus_feature;

    private KMLEventListener eventListener;


    /**
     * Constructor
     */
    public KmlMapComponentImpl() {
        super("KMLMapComponent", "1.0");
    }


    public final void setEventListener(KMLEventListener a_event_listener) {
        eventListener = a_event_listener;
    }


    /**
     * Link between Highlighted Map Object to its normal one.
     *
     * @param a_normal      Normal Map Object
     * @param a_highlighted Highlighted Map Object
     */
    protected final void linkHighlight(MapObject a_normal, MapObject a_highlighted) {
        // Both directions are stored so the highlight can be removed again, and the feature is
        // shared so that focus works on either object.
        highlight_by_object.put(a_normal, a_highlighted);
        original_by_highlight.put(a_highlighted, a_normal);
        Feature f;
        if ((f = (Feature) feature_by_object.get(a_normal)) != null) {
            feature_by_object.put(a_highlighted, f);
        }
    }

    /**
     * Link between Map Object to its KML Feature.
     *
     * @param a_map_object Normal Map Object
     * @param a_feature    Feature
     */
    protected final void linkFeature(MapObject a_map_object, Feature a_feature) {
        feature_by_object.put(a_map_object, a_feature);
    }


    public final void mapUpdated(boolean a_optimize) {
        if (display != null) {
            // Focus is whatever object lies under the display center.
            Point point = new Point(display.getWidth() / 2, display.getHeight() / 2);
            String s = "mapFocusChanged: " + display.pixelToGeo(point).getLatitude() +
                    ", " + display.pixelToGeo(point).getLongitude();
            MapObject obj = display.getObjectAt(point);
            MapObject h;

            // Do highlighting if the object has it
            if (obj != null) {
                if (highlighted_object != null && obj != highlighted_object &&
                        obj.getParent() != highlighted_object) {
                    // A highlight copy still under the center stays, and keeps the focus
                    MapObject[] under = display.getObjectsAt(point);
                    for (int i = 0; i < under.length; i++) {
                        if (under[i] == highlighted_object || under[i].getParent() == highlighted_object) {
                            obj = highlighted_object;
                        }
                    }
                    if (obj != highlighted_object) {

                        // Remove previous highlight copy and show its normal object
                        ((MapObject) original_by_highlight.get(highlighted_object)).
                                setVisible(true);
                        display.removeMapObject(highlighted_object);
                        highlighted_object = null;
                    }
                }
                if ((h = (MapObject) highlight_by_object.get(obj)) != null) {

                    // Hide normal object and display highlight copy
                    obj.setVisible(false);
                    // Removing and then adding again puts the highlight copy on top of the other
                    // objects.
                    display.removeMapObject(h);
                    display.addMapObject(h);
                    highlighted_object = h;
                    s = "switchHighlighting: on " + highlighted_object;
                }
            } else if (highlighted_object != null) {

                // Remove highlight copy and show the normal object
                ((MapObject) original_by_highlight.get(highlighted_object)).
                        setVisible(true);
                display.removeMapObject(highlighted_object);
                highlighted_object = null;
            }

            // Update focus event
            if (obj == null) {
                focused_feature = null;
            } else {
                if (feature_by_object.get(obj) != null) {
                    focused_feature = (Feature) feature_by_object.get(obj);
                } else {
                    // Objects without their own feature inherit it from their parent, for example
                    // markers in a container.
                    focused_feature = (Feature) feature_by_object.get(
                            obj.getParent());
                }
            }
            s = "mapFocusChanged:" + obj + " " + focused_feature;
            // The listener fires only on a change, including a change to null.
            if ((focused_feature == null && previous_focus_feature != null) ||
                    (focused_feature != null &&
                            !focused_feature.equals(previous_focus_feature))) {
                if (eventListener != null) {
                    eventListener.onFocusChanged(focused_feature);
                }
            }
            previous_focus_feature = focused_feature;
        }
    }
}
