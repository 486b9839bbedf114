/*
 * Passes key events to the event listeners of a list of map components and, while a key is held,
 * sends keyRepeated about every 100 ms with a growing count. Presses and releases stop any repeat
 * and end at the first listener that handles the key, while each repeat goes to every listener.
 * The canvas is repainted whenever a listener reports that it handled the event. keyCode,
 * gameAction and repeatCount are shared by the public methods and the timer callback.
 */
package unnamed;

import com.nokia.maps.map.MapComponent;

import javax.microedition.lcdui.Canvas;

public final class KeyRepeatHandler
  implements Runnable
{
  private Canvas canvas;
  private ComponentList componentSource;
  private Scheduler scheduler;
  private int keyCode;
  private int gameAction;
  /**
   * Counts timer ticks since the last press or release.
   */
  private int repeatCount;
  private CancellableTask repeatTask;

  public KeyRepeatHandler(Canvas canvas1, Scheduler scheduler1, ComponentList componentlist)
  {
    keyCode = -1;
    gameAction = -1;
    repeatCount = 0;
    canvas = canvas1;
    scheduler = scheduler1;
    componentSource = componentlist;
  }

  public final void run()
  {
    // Incremented first, so listeners see 1, 2, 3 and so on over successive ticks.
    repeatCount++;
    MapComponent amapcomponent[] = componentSource.getComponents();
    for (int i = 0; i < amapcomponent.length; i++) {
      MapComponent mapcomponent = amapcomponent[i];
      if (mapcomponent.getEventListener() != null &&
          mapcomponent.getEventListener().keyRepeated(keyCode, gameAction, repeatCount))
        canvas.repaint();
    }

    // Reschedules itself on every tick, so repeating goes on until stopRepeat cancels the pending
    // task.
    repeatTask = scheduler.schedule(this, 100L);
  }

  private void stopRepeat() {
    repeatCount = 0;
    if (repeatTask != null) {
      repeatTask.cancel();
      repeatTask = null;
    }
  }

  public final boolean onKeyReleased(int key, int action) {
    stopRepeat();
    keyCode = key;
    gameAction = action;
    boolean flag = false;
    MapComponent amapcomponent[] = componentSource.getComponents();
    // Listeners are asked in list order, and the loop ends at the first one that returns true.
    for (int i = 0; i < amapcomponent.length && flag == false; i++) {
      MapComponent mapcomponent = amapcomponent[i];
      if (mapcomponent.getEventListener() != null)
        flag = mapcomponent.getEventListener().keyReleased(key, action);
    }

    if (flag == true)
      canvas.repaint();
    return flag;
  }

  public final void startRepeat(int key, int action) {
    keyCode = key;
    gameAction = action;
    // Does nothing if a repeat is already pending; otherwise the first tick runs at once on the
    // caller's thread.
    if (repeatTask == null)
      run();
  }

  public final boolean onKeyPressed(int key, int action) {
    stopRepeat();
    keyCode = key;
    gameAction = action;
    boolean flag = false;
    MapComponent amapcomponent[] = componentSource.getComponents();
    for (int i = 0; i < amapcomponent.length && flag == false; i++) {
      MapComponent mapcomponent = amapcomponent[i];
      if (mapcomponent.getEventListener() != null)
        flag = mapcomponent.getEventListener().keyPressed(key, action);
    }

    if (flag == true)
      canvas.repaint();
    return flag;
  }
}
