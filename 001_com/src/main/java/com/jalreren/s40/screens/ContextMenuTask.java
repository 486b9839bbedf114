/*
 * Runnable that the photo screen queues to show its forward popup menu when run.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.bubble.PopupMenu;

final class ContextMenuTask implements Runnable {

    private final PopupMenu menu;

    ContextMenuTask(ViewPhotoScreen screen, PopupMenu menu) {
        this.menu = menu;

    }

    public void run() {
        menu.show();
    }

}
