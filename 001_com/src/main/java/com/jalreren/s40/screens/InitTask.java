/*
 * Runnable queued by the photo screen's constructor that performs the screen's setup, then
 * disables its category bar.
 */
package com.jalreren.s40.screens;

final class InitTask implements Runnable {

    private final ViewPhotoScreen screen;

    InitTask(ViewPhotoScreen screen) {
        this.screen = screen;
    }

    public void run() {
        ViewPhotoScreen.initScreen(screen);
        screen.disableCategoryBar();
    }

}
