package com.jalreren.s40.screens;

import com.jalreren.s40.bubble.PopupMenu;

/**
 * Shows the forward menu through Viber.runSerially. The screen argument is not stored.
 */
final class MenuDismissTask implements Runnable {

    private final PopupMenu menu;

    MenuDismissTask(LocationScreen screen, PopupMenu popupmenu) {
       menu = popupmenu;
    }

    public final void run() {
        menu.show();
    }
}
