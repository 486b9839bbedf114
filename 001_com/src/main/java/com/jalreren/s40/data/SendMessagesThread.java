/*
 * Thread that calls DataManager.retryFailedMessages for the manager of its SendMessagesTask.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.util.Logger;

final class SendMessagesThread
  extends Thread
{
  private final SendMessagesTask task;
  
  SendMessagesThread(SendMessagesTask task)
  {
    this.task = task;
  }
  
  public final void run()
  {
    try
    {
      DataManager.retryFailedMessages(SendMessagesTask.getManager(this.task));
      return;
    }
    catch (Throwable throwable)
    {
      // Any Throwable, including errors, ends the thread as a RuntimeException built from the
      // result of Logger.describeError.
      throw new RuntimeException(Logger.describeError(throwable, "ViberDataManager", "sendMessagesWithoutLocation()", "Unhandled Excpetion occured during run TimerTask."));
    }
  }
}
