package com.jalreren.s40.chat;

final class ClearItemsRunnable implements Runnable {

    private final ConversationScreen editor;

    ClearItemsRunnable(ConversationScreen conversation) {
        editor = conversation;
    }

    /**
     * The index restarts after each removal because the children shift. The scan then resumes at
     * index 0, so a placeholder shifted there is also removed.
     */
    public final void run() {
        int j = 0;
        while (j < editor.messageList.children.size()) {
            if (editor.messageList.getChild(j) instanceof PlaceholderItem) {
                editor.messageList.removeChild(editor.messageList.getChild(j));
                j = 0;
                continue;
            }
            j++;
        }
        // The pending-scroll entry is appended after all placeholders are gone.
        editor.messageList.addChild(ConversationScreen.getPendingScroll(editor));
        editor.refreshMessageList();
    }

}
