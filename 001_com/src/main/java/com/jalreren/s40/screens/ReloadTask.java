/*
 * Runnable wrapper that shows the options screen's deactivated message when a runner executes it.
 */
package com.jalreren.s40.screens;

final class ReloadTask
  implements Runnable
{
  private final OptionsScreen owner;

  ReloadTask(OptionsScreen owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    OptionsScreen.showDeactivatedMessage(this.owner);
  }
}
