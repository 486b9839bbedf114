/*
 * Hashtable that can also remember the insertion order of chosen keys. Only putTracked with track
 * set to true records a key, and only once, in the keys vector. remove and clear keep that vector
 * in step and drop it when it empties. removeFirstKey pops the oldest tracked key from the order
 * list only and leaves its mapping in the table.
 */
package app;

import java.util.Hashtable;
import java.util.Vector;

public final class OrderedHashtable extends Hashtable {
  private Vector keys = null;

  public final Object putTracked(Object key, Object valueObj, boolean track) {
    Object oldValue = super.put(key, valueObj);
    if (track) {
      if (keys == null) {
        keys = new Vector();
      }

      if (!keys.contains(key)) {
        keys.addElement(key);
      }
    }
    return oldValue;
  }

  public final Object remove(Object key) {
    Object removed = super.remove(key);
    if (keys != null) {
      keys.removeElement(key);
      if (keys.size() == 0) {
        keys = null;
      }
    }
    return removed;
  }

  public final void clear() {
    super.clear();
    keys = null;
  }

  public final Object removeFirstKey() {
    if (keys == null || keys.size() == 0) {
      return null;
    } else {
      Object key = keys.elementAt(0);
      keys.removeElementAt(0);
      return key;
    }
  }
}
