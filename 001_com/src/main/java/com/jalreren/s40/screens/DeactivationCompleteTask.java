/*
 * Finishes deactivation in order: logs the session out, closes the options screen and then opens a
 * new welcome screen.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.util.AppContext;

final class DeactivationCompleteTask
  implements Runnable
{
  private final DeactivationCallback2 callback;

  DeactivationCompleteTask(DeactivationCallback2 callback)
  {
    this.callback = callback;
  }

  public final void run()
  {
    AppContext.getInstance().logout();
    DeactivationCallback2.getOwner(this.callback).close();
    new WelcomeScreen();
  }
}
