/*
 * Runnable that inserts a field into the message list at its sorted place, as ordered by
 * ConversationScreen.compareFields.
 */
package com.jalreren.s40.chat;

import com.b.a.textfield.Component;
import com.jalreren.s40.bubble.BaseField;

final class InsertItemRunnable implements Runnable {

    private final ConversationScreen editor;

    private final BaseField item;

    InsertItemRunnable(ConversationScreen conversation, BaseField base) {
        editor = conversation;
        item = base;
    }

    public final void run() {
        int pos;
        final int size = editor.messageList.children.size();
        // Stops at the first BaseField row that compares greater than the new item; if none does,
        // pos ends at the list size and the item is appended.
        for (pos = 0; pos < size; pos++) {
            Component row = editor.messageList.getChild(pos);
            if (row != null && row instanceof BaseField) {
                if (ConversationScreen.compareFields(row, item) > 0) {
                    break;
                }
            }
        }
        if (!editor.messageList.contains(item)) {
            editor.messageList.insertChild(pos, item);
        }
    }

}
