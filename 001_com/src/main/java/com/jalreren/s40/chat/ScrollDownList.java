package com.jalreren.s40.chat;

final class ScrollDownList extends SafeCanvas {

    private final ConversationScreen screen;

    public ScrollDownList(final ConversationScreen owner, final int layout) {
        // the given layout is ignored; the list is always built with layout 0
        super(owner, 0);
        this.screen = owner;
    }

    public final void scrollToEnd() {
    	ConversationScreen.log(screen, "Scrolling down");
        // Scrolls to the last pixel row, one below the preferred height.
        super.scrollTo(prefHeight() - 1);
    }
}
