/*
 * Gesture state reached after handleRelease. A drag near the last point arms the zoom-tap state,
 * and any other drag falls back to the idle state's panning.
 */
package unnamed;

import com.nokia.maps.map.Point;

final class PanGestureHandler extends GestureHandler {
    private final TouchPanBehavior owner4;

    PanGestureHandler(TouchPanBehavior owner) {
        super(owner);
        this.owner4 = owner;
    }


    public final void handleDrag(Point point) {
        // Stores in owner3 the point's offset from the display centre and zeroes pivotPoint. For
        // example, on a 240x320 display, point (200,100) gives (80,-60). panState and
        // zoomTapHandler are the same object.
        if (TouchPanBehavior.isNear(point, TouchPanBehavior.getLastPoint(this.owner4))) {
            ZoomTapHandler panState = TouchPanBehavior.getPanState(this.owner4);
            Point pivotPoint = point;
            ZoomTapHandler zoomTapHandler = panState;
            TouchPanBehavior.setCurrentState(panState.owner2, TouchPanBehavior.getPanState(zoomTapHandler.owner2));
            zoomTapHandler.owner3.setX(pivotPoint.getX() - zoomTapHandler.owner2.display.getWidth() / 2);
            zoomTapHandler.owner3.setY(pivotPoint.getY() - zoomTapHandler.owner2.display.getHeight() / 2);
            zoomTapHandler.pivotPoint.setX(0);
            zoomTapHandler.pivotPoint.setY(0);
        } else {
            TouchPanBehavior.setCurrentState(this.owner4, TouchPanBehavior.getIdleState(this.owner4));
            TouchPanBehavior.getCurrentState(this.owner4).handleDrag(point);
        }

    }
}
