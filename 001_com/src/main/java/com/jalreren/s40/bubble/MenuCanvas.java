/*
 * Menu alert that records in its PopupMenu whether the pointer is down. MenuActionListener reads
 * this flag to accept list actions on touch devices.
 */
package com.jalreren.s40.bubble;

import com.b.a.textfield.AlertScreen;

final class MenuCanvas extends AlertScreen {
    private final PopupMenu menu;

    MenuCanvas(PopupMenu menu) {
        this.menu = menu;
    }

    public final void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
        PopupMenu.setPressed(this.menu, false);
    }

    public final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        PopupMenu.setPressed(this.menu, true);
    }
}
