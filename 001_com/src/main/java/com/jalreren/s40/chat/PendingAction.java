/*
 * Hides the callback's gallery, then compares the action string with the callback's name and then
 * its path. A match with the name takes a photo for the callback's editor, and a match with the
 * path opens the gallery browser. Any other action only hides the gallery. Because the name is
 * tested first, it wins if both are equal.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.bubble.ScreenLifecycle;
import com.jalreren.s40.util.AppContext;

final class PendingAction implements Runnable {

    private final String action;
    private final BrowseCallback owner;

    PendingAction(final BrowseCallback owner, final String action) {
        this.owner = owner;
        this.action = action;
    }

    public final void run() {
        BrowseCallback.getGallery(owner).hide();
        if (action.equals(BrowseCallback.getName(owner))) {
            AppContext.getInstance().getPhotoManager().takePhoto((ScreenLifecycle) BrowseCallback.getEditor(owner));
        } else if (action.equals(BrowseCallback.getPath(owner))) {
            AppContext.getInstance().getPhotoManager().browseGallery2();
        }
    }
}
