/*
 * Thread that runs DataManager.retryFailedMessages for the manager of its WaitingMessagesTask, the
 * same call SendMessagesThread makes.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.util.Logger;

final class WaitingMessagesThread
  extends Thread
{
  private final WaitingMessagesTask task;
  
  WaitingMessagesThread(WaitingMessagesTask task)
  {
    this.task = task;
  }
  
  public final void run()
  {
    try
    {
      DataManager.retryFailedMessages(WaitingMessagesTask.getManager(this.task));
      return;
    }
    catch (Throwable throwable)
    {
      // Any Throwable is rethrown as a RuntimeException carrying the result of
      // Logger.describeError, ending this thread.
      throw new RuntimeException(Logger.describeError(throwable, "ViberDataManager", "addWaitingMessage()", "Unhandled Excpetion occured during run sendMessagesWithoutLocation()."));
    }
  }
}
