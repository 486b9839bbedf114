/*
 * Runnable queued after each zoom step. When a photo is loaded, it copies that image into the
 * photo widget and repaints the screen.
 */
package com.jalreren.s40.screens;

final class RepaintTask implements Runnable {

    private final ViewPhotoScreen screen;

    RepaintTask(ViewPhotoScreen screen) {
        this.screen = screen;
    }

    public void run() {
        if (ViewPhotoScreen.getPhoto(screen) != null) {
            ViewPhotoScreen.getPhotoItem(screen).image = ViewPhotoScreen.getPhoto(screen);
            screen.repaint();
        }
    }

}
