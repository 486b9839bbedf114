package unnamed;

import com.nokia.maps.map.Point;

/**
 * Base state. handleDrag (a pointer release) pans by the step from the last point and returns to
 * idle; handleRelease (a pointer press) records point and time, then enters the long-press state.
 */
class GestureHandler {
    final TouchPanBehavior owner;

    GestureHandler(TouchPanBehavior owner) {
        this.owner = owner;
    }

    public void handleDrag(Point point) {
        TouchPanBehavior.setCurrentState(this.owner, TouchPanBehavior.getIdleState(this.owner));
        // pan reads the previous last point, so it must come before setLastPoint.
        this.owner.display.pan(point, TouchPanBehavior.getLastPoint(this.owner));
        TouchPanBehavior.setLastPoint(this.owner, point);
    }

    public void handleRelease(Point point) {
        TouchPanBehavior.setLastPoint(this.owner, point);
        TouchPanBehavior.elapsedSinceLastTime(this.owner);
        TouchPanBehavior.setCurrentState(this.owner, TouchPanBehavior.getLongPressState(this.owner));
    }
}
