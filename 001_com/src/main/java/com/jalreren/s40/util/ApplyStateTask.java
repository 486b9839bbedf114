/*
 * Runnable that hands its stored photo manager and screen to PhotoManager.startCameraOf when run,
 * so the camera start can be queued as a task.
 */
package com.jalreren.s40.util;

import com.jalreren.s40.bubble.ScreenLifecycle;

final class ApplyStateTask implements Runnable {
    private final PhotoManager owner;
    private final ScreenLifecycle screen;

    ApplyStateTask(PhotoManager owner, ScreenLifecycle screen) {
        this.owner = owner;
        this.screen = screen;
    }

    @Override
    public final void run() {
        PhotoManager.startCameraOf(owner, screen);
    }
}
