package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * Stores copyright information.
 */
public final class CopyrightStore {

    final Hashtable copyrightsByScheme;
    final Vector schemeIds;

    public CopyrightStore() {
        copyrightsByScheme = new Hashtable();
        schemeIds = new Vector();
    }
}
