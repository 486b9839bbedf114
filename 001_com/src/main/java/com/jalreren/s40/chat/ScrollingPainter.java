/*
 * A widget that takes its text from the screen's typing text on every paint. Its preferred height
 * grows by the vertical gap above and below.
 */
package com.jalreren.s40.chat;

import com.b.a.textfield.BaseWidget;
import com.ui.screen.Dimension;

import javax.microedition.lcdui.Graphics;

final class ScrollingPainter extends BaseWidget {

    private final ConversationScreen screen;

    ScrollingPainter(final ConversationScreen owner) {
        this.screen = owner;
    }

    /** Space kept free above and below the text. */
    private int verticalGap = 0;

    final void setVerticalGap(final int gap) {
        verticalGap = gap;
    }

    protected final Dimension getPreferredSize() {
        final Dimension size = super.getPreferredSize();
        // The gap counts twice, once above and once below; a gap of 3 turns a height of 20 into
        // 26.
        size.setHeight(size.getHeight() + 2 * verticalGap);
        return size;
    }

    public final void paint(final Graphics gc) {
        // The text is set just before painting, so each frame shows the current typing text.
        setText(ConversationScreen.getTypingText(screen, this));
        super.paint(gc);
    }
}
