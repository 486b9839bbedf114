/*
 * Receives a popup menu choice made while browsing the gallery and hands it, with the conversation
 * screen, to a PendingAction run through runSerially. The menu, the two strings and the screen
 * given to the constructor are kept in final fields and exposed through static accessors, so code
 * holding this callback, such as the PendingAction it builds from this, can read them back.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.Viber;
import com.jalreren.s40.bubble.ItemSelectListener;
import com.jalreren.s40.bubble.PopupMenu;

final class BrowseCallback implements ItemSelectListener {

    private final PopupMenu gallery;

    private final String name;

    private final ConversationScreen editor;

    private final String path;

    BrowseCallback(ConversationScreen conversation, PopupMenu gallery3, String path2, String dir) {
        editor = conversation;
        gallery = gallery3;
        name = path2;
        path = dir;
    }

    /**
     * Defers the work to a pending action, with runSerially wrapping any unhandled exception.
     */
    public final void onItemSelected(final String dialog) {
        Viber.runSerially(new PendingAction(this, dialog), "actionOnItemPerformed", "Unhandled Excpetion occured during browse gallery.", editor);
    }

    static PopupMenu getGallery(BrowseCallback browseCallback) {
        return browseCallback.gallery;
    }

    static String getName(BrowseCallback browseCallback) {
        return browseCallback.name;
    }

    static ConversationScreen getEditor(BrowseCallback browseCallback) {
        return browseCallback.editor;
    }

    static String getPath(BrowseCallback browseCallback) {
        return browseCallback.path;
    }

}
