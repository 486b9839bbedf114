/*
 * Turns pointer input into map gestures with a small state machine: the current state handles
 * presses and releases, while any drag moves the map directly and returns to the idle state. Key
 * events are declined, so key handling stays with other components. The static accessors expose
 * the last point, last time, canvas and states to other classes in the package, such as the state
 * objects built with this behaviour.
 */
package unnamed;

import com.nokia.maps.map.EventListener;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.map.Point;

import javax.microedition.lcdui.Canvas;

public final class TouchPanBehavior extends MapComponent2
    implements EventListener
{
  private Canvas canvas;
  private Point lastPoint;
  /**
   * Starts at Long.MAX_VALUE, so the first elapsedSinceLastTime call returns a negative number.
   */
  private long lastTime;
  private GestureHandler currentState;
  private GestureHandler idleState;
  private PanGestureHandler longPressState;
  private ZoomTapHandler panState;

  public final EventListener getEventListener()
  {
    return this;
  }

  public final void attach(MapDisplay mapdisplay)
  {
    display = mapdisplay;
  }

  static boolean isNear(Point point, Point point1)
  {
    // Both axes must differ by less than 16 pixels: (10,10) and (25,20) are near, while (10,10)
    // and (26,10) are not.
    return Math.abs(point.getX() - point1.getX()) < 16 && Math.abs(point.getY() - point1.getY()) < 16;
  }

  public TouchPanBehavior(Canvas canvas1)
  {
    super("TouchBehavior", "0.1");
    lastPoint = new Point(0, 0);
    lastTime = 0x7fffffffffffffffL;
    idleState = new GestureHandler(this);
    longPressState = new PanGestureHandler(this);
    panState = new ZoomTapHandler(this);
    canvas = canvas1;
    // Each handler is built with this behaviour, and input starts in the idle state.
    currentState = idleState;
  }

  public final boolean keyPressed(int i, int j)
  {
    return false;
  }

  public final boolean keyReleased(int i, int j)
  {
    return false;
  }

  public final boolean keyRepeated(int i, int j, int k)
  {
    return false;
  }

  public final boolean pointerDragged(int i, int j)
  {
    Point point = new Point(i, j);
    GestureHandler gesturehandler = currentState;
    // Passes the new point and the previous one to the display's drag, then stores the new point
    // for the next drag.
    gesturehandler.owner.display.drag(point, gesturehandler.owner.lastPoint);
    gesturehandler.owner.lastPoint = point;
    // Any drag falls back to idle and ends whatever gesture a press had started.
    gesturehandler.owner.currentState = gesturehandler.owner.idleState;
    return true;
  }

  /**
   * As in the 001 copy of this state machine (PointerGesture): a press goes to the states'
   * handleRelease (it records the touch point and time), a release to their handleDrag (a release
   * near the press arms the double-tap zoom, one away from it pans).
   */
  public final boolean pointerPressed(int i, int j)
  {
    Point point = new Point(i, j);
    currentState.handleRelease(point);
    return true;
  }

  public final boolean pointerReleased(int i, int j)
  {
    Point point = new Point(i, j);
    currentState.handleDrag(point);
    return true;
  }

  /**
   * Returns the state it sets, so a caller can assign it and use it in one expression.
   */
  static GestureHandler setCurrentState(TouchPanBehavior behavior, GestureHandler state)
  {
    behavior.currentState = state;
    return state;
  }

  static GestureHandler getIdleState(TouchPanBehavior behavior)
  {
    return behavior.idleState;
  }

  static Point getLastPoint(TouchPanBehavior behavior)
  {
    return behavior.lastPoint;
  }

  static Point setLastPoint(TouchPanBehavior behavior, Point point)
  {
    behavior.lastPoint = point;
    return point;
  }

  // Returns the time since the previous call and remembers the current time
  static long elapsedSinceLastTime(TouchPanBehavior behavior)
  {
    // Each call restarts the interval, so for two calls 300 ms apart the second returns 300.
    long now = System.currentTimeMillis();
    long elapsed = now - behavior.lastTime;
    behavior.lastTime = now;
    return elapsed;
  }

  static PanGestureHandler getLongPressState(TouchPanBehavior behavior)
  {
    return behavior.longPressState;
  }

  static ZoomTapHandler getPanState(TouchPanBehavior behavior)
  {
    return behavior.panState;
  }

  static GestureHandler getCurrentState(TouchPanBehavior behavior)
  {
    return behavior.currentState;
  }

  static Canvas getCanvas(TouchPanBehavior behavior)
  {
    return behavior.canvas;
  }
}
