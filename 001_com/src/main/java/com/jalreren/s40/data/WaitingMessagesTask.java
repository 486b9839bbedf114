/*
 * TimerTask that starts a new WaitingMessagesThread on each tick, keeping the retry of failed
 * messages off the timer thread.
 */
package com.jalreren.s40.data;

import java.util.TimerTask;

final class WaitingMessagesTask
  extends TimerTask
{
  private final DataManager manager;
  
  WaitingMessagesTask(DataManager manager)
  {
    this.manager = manager;
  }
  
  public final void run()
  {
    new WaitingMessagesThread(this).start();
  }
  
  static DataManager getManager(WaitingMessagesTask task)
  {
    return task.manager;
  }
}
