/*
 * Call-state listener tied to a PhotoManager and a screen. On state 6 it posts an OwnerUpdateTask
 * to the UI thread, which may restart the camera; all other states are ignored. The static getters
 * let that task read both fields.
 */
package com.jalreren.s40.util;

import com.ui.screen.ScreenManager;
import com.jalreren.s40.service.CallListener;
import com.jalreren.s40.bubble.ScreenLifecycle;

final class StateChangeHandler implements CallListener {
    private final PhotoManager owner;
    private final ScreenLifecycle screen;

    StateChangeHandler(PhotoManager owner, ScreenLifecycle screen) {
        this.owner = owner;
        this.screen = screen;
    }

    @Override
    public final void onCallStatus(final int state) {
        if (state == 6) {
            ScreenManager.getInstance();
            // The task is posted rather than run here, so the camera check and restart happen on
            // the UI thread and not on the listener's calling thread.
            ScreenManager.runOnUiThread(new OwnerUpdateTask(this));
        }
    }

    static PhotoManager getOwner(StateChangeHandler handler) {
        return handler.owner;
    }

    static ScreenLifecycle getScreen(StateChangeHandler handler) {
        return handler.screen;
    }
}
