/*
 * Holds the pending pointer event for PointerEventDispatcher as a type code and one Point that is
 * updated in place.
 */
package unnamed;

import com.nokia.maps.map.Point;

public final class PointerPosition {
    /**
     * Type 1 is a press, 2 a release, 3 a drag and 4 a release after an idle drag, as
     * PointerEventDispatcher sets them.
     */
    int eventType;
    Point position;

    PointerPosition() {
        this.position = new Point(0, 0);
    }

    public final void setPositionX(int x) {
        this.position.setX(x);
    }

    public final void setPositionY(int y) {
        this.position.setY(y);
    }
}
