package com.jalreren.s40.chat;

import com.jalreren.s40.util.SortedVector;

final class SelectionList extends SortedVector {

    private final ConversationScreen editor;

    /**
     * Keeps itself sorted with a comparator that orders entries the same way the conversation
     * orders messages.
     */
    SelectionList(ConversationScreen screen) {
        editor = screen;

        setSorted(true);
        setComparator(new ItemComparator(this));
    }

    /**
     * Return the owning ConversationScreen for the list.
     * 
     * @param list the list to extract the reference
     * @return the reference to the owning ConversationScreen
     */
    static ConversationScreen getEditor(SelectionList list) {
        return list.editor;
    }

}
