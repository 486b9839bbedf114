package com.jalreren.s40.chatlist;

import java.util.Hashtable;

final class RecentCache extends Hashtable {

    private Object[] recent = new Object[12];

    private int index = -1;

    /**
     * Creates a new map that keeps a limited number of recently added entries.
     * 
     * @param pictureGallery the owning gallery
     * @param initialLoad unused, the capacity is fixed
     */
    RecentCache(PictureGallery pictureGallery, int initialLoad) {
        super(12);
    }

    /**
     * Once 12 entries are stored, the key recorded in the current ring slot is removed before a
     * new one is added.
     */
    public final synchronized Object put(Object arg0, Object arg1) {
        index++;
        // The index wraps before the last slot, so only slots 0 to 10 are used.
        if (index >= recent.length - 1) {
            index = 0;
        }
        if (size() >= (recent.length)) {
            remove(recent[index]);
        }
        recent[index] = arg0;
        return super.put(arg0, arg1);
    }

}
