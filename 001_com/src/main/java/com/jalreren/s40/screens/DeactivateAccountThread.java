/*
 * Sends the account deactivation request for the listener's options screen on its own thread, so
 * the caller is not blocked.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.util.Logger;

final class DeactivateAccountThread
  extends Thread
{
  private final DeactivateCommandListener listener;

  DeactivateAccountThread(DeactivateCommandListener listener)
  {
    this.listener = listener;
  }

  public final void run()
  {
    try
    {
      OptionsScreen.sendDeactivateAccount(DeactivateCommandListener.getOwner(this.listener));
    }
    catch (Throwable t)
    {
      // Any failure is rethrown as a RuntimeException carrying describeError's text, which ends
      // this thread.
      throw new RuntimeException(Logger.describeError(t, "OptionsScreen", "deactivateAccount()", "Unhandled Excpetion occured during run sendDeactivateAccount() in separate thread."));
    }
  }
}
