/*
 * A CancellableTask with no additions; Scheduler creates one for each scheduled run.
 */
package unnamed;

final class ScheduledTask extends CancellableTask
{
  public ScheduledTask(Runnable runnable) {
    super(runnable);
  }
}
