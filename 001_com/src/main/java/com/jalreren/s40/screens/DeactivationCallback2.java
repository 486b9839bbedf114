/*
 * On a tap, queues DeactivationCompleteTask through Viber.runSerially, passing a label, an error
 * message and the owning screen along with the task.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.Viber;
import com.jalreren.s40.bubble.TapListener;

final class DeactivationCallback2
  implements TapListener
{
  private final OptionsScreen owner;

  DeactivationCallback2(OptionsScreen owner)
  {
    this.owner = owner;
  }

  public final void onTap()
  {
    Viber.runSerially(new DeactivationCompleteTask(this), "onDeactivationComplete()", "Unhandled Excpetion occured during run new WelcomeScreen() in callSerially thread.", this.owner);
  }

  /**
   * Static accessor that lets the completion task reach the options screen.
   */
  static OptionsScreen getOwner(DeactivationCallback2 callback)
  {
    return callback.owner;
  }
}
