/*
 * A focusable field holding a timestamp and text made from the given description with "0"
 * appended, so "x" becomes "x0".
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.bubble.BaseField;

final class PlaceholderItem extends BaseField {

    private String text;
    private long time;

    public PlaceholderItem(final ConversationScreen owner, final String description, final long time) {
        text = description + "0";
        this.time = time;
        setFocusable(true);
        // Layout index 0 is set for every placeholder.
        layoutIndex = 0;
    }

    public final long getTimestamp() {
        return time;
    }
    
    public final String getText() {
        return text;
    }
}
