/*
 * Clears all stored data through DataManager; OptionsDialog runs it on a new thread. Any failure
 * is rethrown as a RuntimeException carrying describeError's text, which ends that thread.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.data.DataManager;
import com.jalreren.s40.util.Logger;

final class DeleteHistoryTask
  implements Runnable
{
  DeleteHistoryTask(OptionsDialog dialog)
  {
  }

  public final void run()
  {
    try
    {
      DataManager.getInstance().clearData();
    }
    catch (Throwable t)
    {
      throw new RuntimeException(Logger.describeError(t, "OptionsScreen", "OptionsDialog.commandAction()", "Unhandled Excpetion occured during run deleteAllHistory() in separate thread."));
    }
  }
}
