/*
 * Turns raw pointer callbacks into events for MapComponent listeners, run through a Scheduler. The
 * on* methods record the event type and position in a shared PointerPosition and schedule run:
 * press and release at once, and a drag every 50 ms while it lasts. run hands the event to each
 * component's listener until one returns true, and repaints the canvas when something was consumed
 * or an idle drag tick passes. A drag idle for ten ticks is turned into a synthetic release, type
 * 4.
 */
package unnamed;

import com.nokia.maps.map.MapComponent;

import javax.microedition.lcdui.Canvas;

public final class PointerEventDispatcher implements Runnable {
    /**
     * Counts 50 ms ticks with no new drag data; reset by every callback and by a release.
     */
    private int idleCount = 0;
    private boolean dragging = false;
    /**
     * Set when fresh drag data arrives and cleared after a dispatch. A tick dispatches only when
     * busy is set; otherwise it counts as idle.
     */
    private boolean busy = false;
    private ComponentList componentSource;
    private Scheduler scheduler;
    private CancellableTask pendingTask;
    private PointerPosition pointer = new PointerPosition();
    private Canvas canvas;

    public PointerEventDispatcher(Canvas canvas, Scheduler scheduler, ComponentList componentSource) {
        this.canvas = canvas;
        this.scheduler = scheduler;
        this.componentSource = componentSource;
    }


    public final void run() {
        boolean eventConsumed = false;
        // Idle drag tick: nothing is dispatched and the tick is rescheduled, but the canvas still
        // repaints because eventConsumed is true.
        if (!this.busy && this.dragging && ++this.idleCount < 10L) {
            this.pointer.eventType = 3;
            this.pendingTask = this.scheduler.schedule(this, 50L);
            eventConsumed = true;
        } else {
            // after ten idle ticks of a drag the gesture is ended as a release
            if (!this.busy && this.dragging) {
                this.busy = true;
                this.idleCount = 0;
                // The ninth idle tick is the last to take the branch above. The tenth, about 500
                // ms after the last drag dispatch, sends a release at the last position.
                this.pointer.eventType = 4;
            }

            int eventType = this.pointer.eventType;
            int x = this.pointer.position.getX();
            int y = this.pointer.position.getY();
            MapComponent[] registeredComponents = this.componentSource.getComponents();

            // Stops at the first listener that returns true; components without a listener are
            // skipped.
            for (int i = 0; !eventConsumed && i < registeredComponents.length; ++i) {
                MapComponent mapComponent = registeredComponents[i];
                if (mapComponent.getEventListener() != null) {
                    // Type 1 is a press, 2 a real release, 4 the synthetic release and 3 a drag;
                    // both releases also reset idleCount.
                    switch (this.pointer.eventType) {
                        case 1:
                            this.dragging = false;
                            eventConsumed = mapComponent.getEventListener().pointerPressed(this.pointer.position.getX(), this.pointer.position.getY());
                            break;
                        case 2:
                        case 4:
                            this.dragging = false;
                            this.idleCount = 0;
                            eventConsumed = mapComponent.getEventListener().pointerReleased(this.pointer.position.getX(), this.pointer.position.getY());
                            break;
                        case 3:
                            this.dragging = true;
                            eventConsumed = mapComponent.getEventListener().pointerDragged(this.pointer.position.getX(), this.pointer.position.getY());
                    }
                }
            }

            this.busy = false;
            // Only drags keep the tick chain going; after a press or release no further tick is
            // scheduled.
            if (this.dragging) {
                this.pendingTask = this.scheduler.schedule(this, 50L);
            }
        }

        if (eventConsumed) {
            canvas.repaint();
        }
    }

    private void cancelPendingTask() {
        if (this.pendingTask != null) {
            this.pendingTask.cancel();
            this.pendingTask = null;
        }
    }

    /**
     * Only the first drag schedules a tick. Later drags just overwrite the position, so the tick
     * sends the latest point and the drags in between are merged.
     */
    public final void onPointerDragged(int x, int y) {
        this.busy = true;
        this.idleCount = 0;
        if (!this.dragging) {
            this.cancelPendingTask();
            this.pendingTask = this.scheduler.schedule(this, 50L);
            this.dragging = true;
            this.pointer.eventType = 3;
        }

        this.pointer.setPositionX(x);
        this.pointer.setPositionY(y);
    }

    public final void onPointerPressed(int x, int y) {
        // Cancelling first drops any pending drag tick so it cannot fire after the press.
        this.cancelPendingTask();
        this.idleCount = 0;
        this.dragging = false;
        this.pointer.eventType = 1;
        this.pointer.setPositionX(x);
        this.pointer.setPositionY(y);
        this.pendingTask = this.scheduler.schedule(this, 0L);
    }

    public final void onPointerReleased(int x, int y) {
        this.cancelPendingTask();
        this.idleCount = 0;
        this.dragging = false;
        this.pointer.eventType = 2;
        this.pointer.setPositionX(x);
        this.pointer.setPositionY(y);
        this.pendingTask = this.scheduler.schedule(this, 0L);
    }
}
