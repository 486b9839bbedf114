/*
 * Gesture handler added only on touch devices whose photo overflows its area. Each pinch moves the
 * zoom one step: in when the pinch distance grows, out when the change is zero or negative.
 */
package com.jalreren.s40.screens;

import com.ui.listeners.GestureHandler;
import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;

final class PinchListener extends GestureHandler {

    private final ViewPhotoScreen screen;

    PinchListener(ViewPhotoScreen screen) {
        this.screen = screen;
    }

    public void onGesture(GestureEvent event) {

        if (event.getType() == GestureInteractiveZone.GESTURE_PINCH) {
            ViewPhotoScreen.zoom(screen, event.getPinchDistanceChange() > 0);
        }
    }

}
