/*
 * Holds map components in a Vector and hands out array snapshots taken under lock, so callers can
 * iterate over them without holding the lock.
 */
package unnamed;

import com.nokia.maps.map.MapComponent;

import java.util.Vector;

public final class ComponentList {
	final Object lock;
	final Vector components;
	
	public ComponentList() {
		super();
		components = new Vector();
		lock = new Object();
	}

	public final MapComponent[] getComponents() {
		MapComponent[] arr;
		synchronized (lock) {
			arr = new MapComponent[components.size()];
			components.copyInto(arr);
		}
		return arr;
	}
}
