/*
 * Runs a wrapped Runnable at most once from a Timer; run and cancel lock the same object, and each
 * one clears the task so later calls do nothing.
 */
package unnamed;

import java.util.TimerTask;

public class CancellableTask extends TimerTask
{
  private Runnable task;

  public CancellableTask(Runnable runnable)
  {
    task = runnable;
  }

  public synchronized void run()
  {
    if (task != null)
      task.run();
    task = null;
  }

  public synchronized boolean cancel()
  {
    boolean flag;
    // A task that has already run or been cancelled reports true without asking the timer.
    if (task != null) {
      task = null;
      flag = super.cancel();
    } else {
      boolean flag1 = true;
      flag = flag1;
    }
    return flag;
  }
}
