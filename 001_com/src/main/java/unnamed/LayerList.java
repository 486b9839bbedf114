package unnamed;

import com.norvedex.core.view.MapElement;

import java.util.Vector;

public final class LayerList {

    final Vector items;
    final Object lock;

    public LayerList() {
        this.items = new Vector();
        this.lock = new Object();
    }

    /**
     * The copy is taken under lock. Writers to items must hold the same lock.
     */
    public final MapElement[] toArray() {
        synchronized (this.lock) {
            MapElement[] snapshot = new MapElement[items.size()];
            items.copyInto(snapshot);
            return snapshot;
        }
    }
}
