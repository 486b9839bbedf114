/*
 * Groups Layer map objects into buckets keyed by each object's size() value, with orderKeys
 * keeping those keys ascending so every walk runs from the lowest key to the highest. Adding an
 * object links it back through nextLayer, recomputes this container's painter as the union of the
 * children's boxes, refreshes the direct parent the same way and reports the object through map.
 * collectHits passes hit tests on to enabled children in key order, while render always throws.
 */
package unnamed;

import com.norvedex.geo.BoundingBox;
import com.norvedex.view.Measurable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds map objects in buckets sorted by their order value and keeps
 * the union of their bounds.
 */
public final class MapContainer extends Layer implements Measurable {

    /**
     * Integer keys, ascending and without duplicates; each one has a bucket in buckets.
     */
    private final Vector orderKeys; // integers
    private final Hashtable buckets; // vector

    public MapContainer(final ObjectVisitor aUpdate) {
        super(aUpdate);

        orderKeys = new Vector();
        buckets = new Hashtable();
    }

    /**
     * Throws IllegalArgumentException for an object that is not a Layer, or one already in its
     * bucket.
     */
    public final void addObject(final Measurable aObject) {
        if (!(aObject instanceof Layer))
            throw new IllegalArgumentException("Map object was not created with correct map factory !");

        final Layer gen = (Layer) aObject;
        int i;
        final int orderValue = aObject.size();
        final Integer order = new Integer(aObject.size());

        Vector slot;

        if (-1 == orderKeys.indexOf(order)) {

            // special case, we have to create and add a new sorted slot
            for (i = 0; i < orderKeys.size() && ((Integer) orderKeys.elementAt(i)).intValue() <= orderValue; i++)
                ; // not a typo

            slot = new Vector();
            slot.addElement(aObject);

            gen.nextLayer = this;

            orderKeys.insertElementAt(order, i);
            buckets.put(order, slot);

        } else {
            // notice that slot can never be null because it's the order keys...
            slot = (Vector) buckets.get(order);
            if (slot.contains(aObject))
                throw new IllegalArgumentException("Object already exists.");

            gen.nextLayer = this;
            slot.addElement(aObject);
        }

        // Only the direct parent is refreshed, and it is cast to MapContainer, so a container's
        // nextLayer must be a container or null.
        recomputeBounds();
        if (null != this.nextLayer) {
            ((MapContainer) this.nextLayer).recomputeBounds();
        }
        map.visit(aObject);
    }

    /**
     * Collects every child before unlinking them, then drops the box, buckets and keys and passes
     * null to map. The parent's box is not recomputed here.
     */
    public final void clearAll() {

        final Vector tmp = new Vector();

        for (Enumeration slotK = orderKeys.elements(); slotK.hasMoreElements(); ) {
            final Vector slot = (Vector) buckets.get(slotK.nextElement());

            if (slot != null) {
                for (Enumeration slotE = slot.elements(); slotE.hasMoreElements(); ) {
                    tmp.addElement(slotE.nextElement());
                }
            }
        }

        final Measurable[] geoList = new Measurable[tmp.size()];
        tmp.copyInto(geoList);

        for (int i = 0; i < geoList.length; i++) {
            final Layer remove = (Layer) geoList[i];
            remove.nextLayer = null;
        }
        super.painter = null;
        buckets.clear();
        orderKeys.removeAllElements();
        map.visit(null);
    }

    /**
     * A null box is skipped: while temp is null the next child's box is taken, and an empty
     * container ends with a null painter.
     */
    private void recomputeBounds() {
        BoundingBox temp = null;

        for (Enumeration slotK = orderKeys.elements(); slotK.hasMoreElements(); ) {

            final Vector slot = (Vector) buckets.get(slotK.nextElement());

            if (slot != null) {
                for (Enumeration slotE = slot.elements(); slotE.hasMoreElements(); ) {
                    final Layer geo = (Layer) slotE.nextElement();

                    if (null == temp) {
                        temp = geo.painter;
                    } else {
                        // take union
                        if (null != geo.painter) {
                            temp = temp.union(geo.painter);
                        }

                    }
                }
            }

        }

        super.painter = temp;
    }

    /**
     * A disabled container adds nothing; otherwise aBoundRect and aTotalZ pass unchanged to each
     * enabled child.
     */
    public final void collectHits(final Rect aBoundRect, final Vector aHitVector, final int aTotalZ) {

        if (!isEnabled()) {
            return;
        }

        for (Enumeration slotK = orderKeys.elements(); slotK.hasMoreElements(); ) {

            final Vector slot = (Vector) buckets.get(slotK.nextElement());

            if (slot != null) {

                for (Enumeration slotE = slot.elements(); slotE.hasMoreElements(); ) {

                    final Layer geo = (Layer) slotE.nextElement();

                    if (geo.isEnabled()) {
                        geo.collectHits(aBoundRect, aHitVector, aTotalZ);
                    }

                }
            }
        }
    }

    public final void render(final TileRenderer aPointPlot, final Vector aLatestMarker) {
        throw new RuntimeException("Containers are not rendered");
    }


}
