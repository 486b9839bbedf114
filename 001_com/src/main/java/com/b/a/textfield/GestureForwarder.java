package com.b.a.textfield;

import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;
import com.nokia.mid.ui.gestures.GestureListener;
import com.ui.listeners.GestureHandler;

/**
 * Listens to gesture events on a ScreenCanvas and forwards them to all
 * registered handlers. Created when the first gesture handler is added.
 */
final class GestureForwarder implements GestureListener {
    private final ScreenCanvas canvas;

    GestureForwarder(ScreenCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Handlers run in the order they were added, on the list shared with the canvas.
     */
    public final void gestureAction(Object container,
                                    GestureInteractiveZone zone,
                                    GestureEvent event) {
        // One failing handler ends the loop and the exception is swallowed, so handlers after it
        // miss that event.
        try {
            if (canvas.gestureListeners != null) {
                for (int i = 0; i < canvas.gestureListeners.size(); i++) {
                    GestureHandler handler = (GestureHandler) canvas.gestureListeners.elementAt(i);
                    handler.onGesture(event);
                }
            }
        } catch (Exception e) {
            // Exceptions from handlers are ignored.
        }
    }
}
