/*
 * Comparator used by SelectionList; compare delegates to ConversationScreen.compareFields, the
 * same ordering used when inserting message rows.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.util.ObjectComparator;

final class ItemComparator implements ObjectComparator {

    private final SelectionList owner;

    ItemComparator(SelectionList edit) {
        owner = edit;
    }

    public final int compare(Object item1, Object item2) {
        SelectionList.getEditor(owner);
        return ConversationScreen.compareFields(item1, item2);
    }

}
