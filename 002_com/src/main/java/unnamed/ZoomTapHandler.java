package unnamed;

import com.nokia.maps.map.Point;

/**
 * State entered after a drag near the last point. A second near contact pans by the stored offset,
 * zooms in one level if possible and returns to idle; any other drag goes to the long-press state.
 */
final class ZoomTapHandler extends GestureHandler {
    final TouchPanBehavior owner2;
    Point owner3;
    Point pivotPoint;

    ZoomTapHandler(TouchPanBehavior owner) {
        super(owner);
        this.owner2 = owner;
        this.owner3 = new Point(0, 0);
        this.pivotPoint = new Point(0, 0);
    }


    public final void handleDrag(Point point) {
        // Idle is set in both inner branches, so this state handles at most one zoom tap.
        if (TouchPanBehavior.isNear(point, TouchPanBehavior.getLastPoint(this.owner2))) {
            int zoomLevel = this.owner2.display.getZoomLevel();
            if(zoomLevel < this.owner2.display.getMaxZoomLevel()) {
                // The pan runs before setZoomLevel so the offset is applied at the old zoom; at
                // maximum zoom the pan is still done.
                this.owner2.display.pan(this.pivotPoint, this.owner3);
                TouchPanBehavior.getCanvas(this.owner2).repaint();
                ++zoomLevel;
                this.owner2.display.setZoomLevel(zoomLevel, 0, 0);
            }else{
                this.owner2.display.pan(this.pivotPoint, this.owner3);
            }
            TouchPanBehavior.setCurrentState(this.owner2, TouchPanBehavior.getIdleState(this.owner2));
        } else {
            TouchPanBehavior.getLongPressState(this.owner2).handleDrag(point);
        }

    }

    public final void handleRelease(Point point) {
        boolean near = TouchPanBehavior.isNear(TouchPanBehavior.getLastPoint(this.owner2), point);
        // elapsedSinceLastTime always runs because it is the left operand. Only a release with a delta
        // of 250 or more, or one away from the last point, reaches the long-press state; a quick
        // nearby release is dropped.
        if (TouchPanBehavior.elapsedSinceLastTime(this.owner2) >= 250L || !near) {
            TouchPanBehavior.getLongPressState(this.owner2).handleRelease(point);
        }

    }
}
