/*
 * Handles any command on a dialog by disposing of the dialog and clearing the options screen's
 * error message. The command itself is never checked, so every button has the same effect.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.bubble.CommandScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ClearCommandListener
  implements CommandListener
{
  private final OptionsScreen owner;
  private final CommandScreen handler;

  ClearCommandListener(OptionsScreen owner, CommandScreen handler)
  {
    this.owner = owner;
    this.handler = handler;
  }

  public final void commandAction(Command c, Displayable aScreen)
  {
    this.handler.dispose();
    OptionsScreen.clearErrorMessage(this.owner, null);
  }
}
