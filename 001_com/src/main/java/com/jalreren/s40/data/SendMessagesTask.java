/*
 * TimerTask whose run starts a fresh SendMessagesThread, so each tick returns at once and the
 * retry runs off the timer thread.
 */
package com.jalreren.s40.data;

import java.util.TimerTask;

final class SendMessagesTask
  extends TimerTask
{
  private final DataManager manager;
  
  SendMessagesTask(DataManager manager)
  {
    this.manager = manager;
  }
  
  public final void run()
  {
    new SendMessagesThread(this).start();
  }
  
  static DataManager getManager(SendMessagesTask task)
  {
    return task.manager;
  }
}
