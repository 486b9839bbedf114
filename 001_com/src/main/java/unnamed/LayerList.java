/*
 * Holds layers in a Vector and hands out array copies made while holding lock, so a caller can
 * loop over a snapshot while the list changes.
 */
package unnamed;

import com.norvedex.view.Layer;

import java.util.Vector;

public final class LayerList {

    final Vector items;
    final Object lock;

    public LayerList() {
        this.items = new Vector();
        this.lock = new Object();
    }

    public final Layer[] getLayers() {
        synchronized (this.lock) {
            Layer[] snapshot = new Layer[items.size()];
            items.copyInto(snapshot);
            return snapshot;
        }
    }
}
