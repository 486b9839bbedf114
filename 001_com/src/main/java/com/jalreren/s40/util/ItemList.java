package com.jalreren.s40.util;

import java.util.Vector;

/**
 * Holds a mutable vector of items. The code passed to the constructor is not kept.
 */
public final class ItemList {

    /**
     * Data.
     */
    private Vector items = new Vector();

    /**
     * Creates new instance of item list.
     *
     * @noinspection UnusedDeclaration
     */
    public ItemList(final int code) {
        super();
    }

    /**
     * Returns items collection.
     *
     * @return collection.
     */
    public final Vector getItems() {
        // The live vector is returned, not a copy, so changes made by the caller are seen by every
        // holder of this list.
        return this.items;
    }
}
