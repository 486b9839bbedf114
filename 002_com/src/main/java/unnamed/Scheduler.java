/*
 * Runs one-shot delayed tasks on a single Timer thread and returns each task so the caller can
 * cancel it; the delay is in milliseconds.
 */
package unnamed;

import java.util.Timer;

public final class Scheduler
{
  private Timer timer;

  public Scheduler()
  {
    timer = new Timer();
  }

  public final CancellableTask schedule(Runnable runnable, long l)
  {
    ScheduledTask scheduledtask = new ScheduledTask(runnable);
    timer.schedule(scheduledtask, l);
    return scheduledtask;
  }
}
