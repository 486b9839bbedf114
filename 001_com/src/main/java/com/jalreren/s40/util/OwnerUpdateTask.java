/*
 * Task that StateChangeHandler posts to the UI thread. It restarts the owner's camera only when a
 * player exists, the camera is flagged as started, and the player is realized or prefetched.
 */
package com.jalreren.s40.util;

import javax.microedition.media.Player;

final class OwnerUpdateTask implements Runnable {
    private final StateChangeHandler handler;

    OwnerUpdateTask(StateChangeHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        int state;
        // The null check comes first, so getState is called only when there is a player. The state
        // is read once into a local and then tested against both values.
        if (PhotoManager.getPlayer(StateChangeHandler.getOwner(handler)) != null
                && PhotoManager.isCameraStarted(StateChangeHandler.getOwner(handler))
                && ((state = PhotoManager.getPlayer(StateChangeHandler.getOwner(handler)).getState()) == Player.REALIZED || state == Player.PREFETCHED)) {
            PhotoManager.startCameraOf(StateChangeHandler.getOwner(handler), StateChangeHandler.getScreen(handler));
        }
    }
}
