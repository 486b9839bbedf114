package com.jalreren.s40.chat;

import com.b.a.textfield.Container;
import com.jalreren.s40.util.Logger;

import javax.microedition.lcdui.Graphics;

/**
 * Container whose paint failures are logged instead of thrown, so one bad child cannot abort the
 * screen's paint.
 */
class SafeCanvas extends Container {

    public SafeCanvas(final ConversationScreen owner, final int layout) {
        super(layout);
    }

    /**
     * Scrolls so that row y of the content is the last row in view, as far as the content
     * reaches.
     */
    protected final void scrollTo(final int y) {
        final int end = getContentSize().getHeight() - getHeight();
        setOffsetY(Math.max(0, Math.min(y - getHeight() + 1, end)));
    }

    public final void paint(final Graphics gc) {
        try {
            super.paint(gc);
        } catch (Exception ex) {
            Logger.describeError(ex);
        }
    }

}
