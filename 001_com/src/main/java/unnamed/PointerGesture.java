package unnamed;

import javax.microedition.lcdui.Canvas;

import com.norvedex.view.MapView;
import com.norvedex.view.ScreenPoint;
import com.norvedex.view.TileFilter;

/**
 * Touch behaviour that passes pointer events to its current handler state.
 */
public final class PointerGesture
    extends InputBehavior
    implements TileFilter {

    /**
     * Current handler. A drag resets it to dragState, and presses and releases go to whichever
     * handler it holds.
     */
    private DragHandler state;
    private ScreenPoint touchPoint = new ScreenPoint(0, 0);
    private ZoomHandler holdState;
    private CenterHandler pinchState;
    private DragHandler dragState;
    /**
     * Long.MAX_VALUE makes the first takeElapsedMillis call return a large negative value rather
     * than a real interval.
     */
    private long lastTime = Long.MAX_VALUE;
    private Canvas canvas;

    public PointerGesture(Canvas ui) {
        super("TouchBehavior", "0.1" );
        this.dragState = new DragHandler(this);
        this.holdState = new ZoomHandler(this);
        this.pinchState = new CenterHandler(this);
        this.canvas = ui;
        state = dragState;
    }

    public final TileFilter getTileFilter() {
        return this;
    }

    public final void attachTo(MapView mv) {
        super.attachTo(mv);
    }

    /**
     * Key events are never handled here, so they pass to other layers.
     */
    public final boolean isInBounds(int x, int y) {
        return false;
    }


    public final boolean isEdgeTile(int x, int y) {
        return false;
    }


    public final boolean isInBoundsAtZoom(int x, int y, int zoomLevel) {
        return false;
    }


    public final boolean isCached(int x, int y) {
        ScreenPoint pos = new ScreenPoint(x, y);
        // a drag moves the map from the last touch point and restarts dragging
        mapView.setViewport(pos, touchPoint);
        // The drag point becomes the reference for the next drag.
        touchPoint = pos;
        state = dragState;
        return true;
    }


    /**
     * Pointer press, passed to the current handler.
     */
    public final boolean isLoaded(int x, int y) {
        ScreenPoint pos = new ScreenPoint(x, y);
        state.onRelease(pos);
        return true;
    }


    /**
     * Pointer release, passed to the current handler.
     */
    public final boolean isVisible(int x, int y) {
        ScreenPoint pos = new ScreenPoint(x, y);
        state.onDrag(pos);
        return true;
    }

    /**
     * These static accessors let the handler classes read and change this object's private
     * state. The pan handler is the default one, the drag handler waits for the first tap and the
     * active handler is whichever handler is current.
     */
    static DragHandler setActiveHandler(PointerGesture pd, DragHandler handler) {
        pd.state = handler;
        return handler;
    }

    static DragHandler getPanHandler(PointerGesture pd) {
        return pd.dragState;
    }

    static DragHandler getDragHandler(PointerGesture pd) {
        return pd.pinchState;
    }

    static ZoomHandler getZoomHandler(PointerGesture pd) {
        return pd.holdState;
    }

    static DragHandler getActiveHandler(PointerGesture pd) {
        return pd.state;
    }

    static ScreenPoint getLastPoint(PointerGesture pd) {
        return pd.touchPoint;
    }

    static ScreenPoint setLastPoint(PointerGesture pd, ScreenPoint point) {
        pd.touchPoint = point;
        return point;
    }

    static Canvas getCanvas(PointerGesture pd) {
        return pd.canvas;
    }

    /** Returns the time since the previous call and records the current time. */
    static long takeElapsedMillis(PointerGesture pd) {
        long now = System.currentTimeMillis();
        long elapsed = now - pd.lastTime;
        pd.lastTime = now;
        return elapsed;
    }

    /**
     * Near means within 15 pixels on both axes. (0,0) and (15,15) are near; (0,0) and (16,0) are
     * not.
     */
    static boolean isNear(ScreenPoint a, ScreenPoint b) {
        ScreenPoint p = b;
        ScreenPoint p1 = a;

        if (
            Math.abs(p1.getX() - p.getX()) < 16
            &&
            Math.abs(p1.getY() - p.getY()) < 16) {
            return true;
        } else {
            return false;
        }
    }
}
