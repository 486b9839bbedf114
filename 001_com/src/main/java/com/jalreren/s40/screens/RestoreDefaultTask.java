/*
 * Resets customized settings and then resets the options screen's photo; OptionsDialog runs it on
 * a new thread after Restore is chosen. A failure in the first step skips the second, and any
 * failure is rethrown as a RuntimeException carrying describeError's text.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.util.Logger;

final class RestoreDefaultTask
  implements Runnable
{
  private final OptionsDialog dialog;

  RestoreDefaultTask(OptionsDialog dialog)
  {
    this.dialog = dialog;
  }

  public final void run()
  {
    try
    {
      ViberSettings.getInstance().resetCustomization();
      OptionsScreen.resetPhoto(OptionsDialog.getOwner(this.dialog));
    }
    catch (Throwable t)
    {
      throw new RuntimeException(Logger.describeError(t, "OptionsScreen", "OptionsDialog.commandAction()", "Unhandled Excpetion occured during run updateScreenToDefault() in separate thread."));
    }
  }
}
