/*
 * Handles the deactivation confirmation dialog: any command disposes of it, and only the
 * deactivate command starts the deactivation thread and shows a waiting screen with the
 * deactivation text.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.bubble.CommandScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class DeactivateCommandListener
  implements CommandListener
{
  private final OptionsScreen owner;
  private final CommandScreen handler;
  private final Command deactivateCommand;

  DeactivateCommandListener(OptionsScreen owner, CommandScreen handler, Command deactivateCommand)
  {
    this.owner = owner;
    this.handler = handler;
    this.deactivateCommand = deactivateCommand;
  }

  public final void commandAction(Command c, Displayable aScreen)
  {
    this.handler.dispose();
    if (c.equals(this.deactivateCommand)) {
      // The thread starts before the waiting screen is shown, so the request may already be
      // running when that screen appears.
      new DeactivateAccountThread(this).start();
      WaitingScreen.show(OptionsScreen.getResources(this.owner).getString("DEACTIVATION"));
    }
  }

  /**
   * Static accessor that lets DeactivateAccountThread reach the owning screen.
   */
  static OptionsScreen getOwner(DeactivateCommandListener listener)
  {
    return listener.owner;
  }
}
