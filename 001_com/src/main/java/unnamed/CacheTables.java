/*
 * Pairs an empty Hashtable for keyed lookup with an empty Vector list, both package-visible.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class CacheTables {

	final Hashtable byKey;
	final Vector list;
	
	public CacheTables() {
		byKey = new Hashtable();
		list = new Vector();	
	}
	
	
}
