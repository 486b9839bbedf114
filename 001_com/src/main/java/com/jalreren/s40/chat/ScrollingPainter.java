package com.jalreren.s40.chat;

import com.b.a.textfield.BaseWidget;

import javax.microedition.lcdui.Graphics;

/**
 * Widget whose text is set to the screen's typing text on every paint.
 */
final class ScrollingPainter extends BaseWidget {

    private final ConversationScreen screen;

    ScrollingPainter(final ConversationScreen owner) {
        this.screen = owner;
    }

    public final void paint(final Graphics gc) {
        setText(ConversationScreen.extractTypingText(screen, this));
        super.paint(gc);
    }
}
