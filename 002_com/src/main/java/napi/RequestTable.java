/*
 * Hashtable that can also remember insertion order for selected keys. putTracked stores the entry
 * and, when its flag is set, appends the key to orderedKeys. pollOldest hands back the earliest
 * tracked key, while remove and clear keep the order list in step with the table.
 */
package napi;

import java.util.Hashtable;
import java.util.Vector;

public final class RequestTable extends Hashtable {
    /**
     * Null whenever no key is tracked, because each method drops the Vector once it empties. A key
     * tracked twice appears twice.
     */
    private Vector orderedKeys;

    public RequestTable() {
        this.orderedKeys = null;
    }

    public final Object putTracked(final Object o, final Object o2, final boolean b) throws NullPointerException {
        final Object put = super.put(o, o2);
        if (b) {
            if (this.orderedKeys == null)
                this.orderedKeys = new Vector();
            this.orderedKeys.addElement(o);
        }
        return put;
    }

    public final Object remove(final Object o) {
        final Object remove = super.remove(o);
        if (this.orderedKeys != null) {
            this.orderedKeys.removeElement(o);
            if (this.orderedKeys.size() == 0)
                this.orderedKeys = null;
        }
        return remove;
    }

    public final void clear() {
        super.clear();
        this.orderedKeys = null;
    }

    public final Object pollOldest() {
        if (this.orderedKeys == null) {
            return null;
        }
        // Removes the key only from the order list. The table entry stays until remove is called
        // with that key.
        final Object elementAt = this.orderedKeys.elementAt(0);
        this.orderedKeys.removeElementAt(0);
        if (this.orderedKeys.size() == 0)
            this.orderedKeys = null;
        return elementAt;
    }
}
