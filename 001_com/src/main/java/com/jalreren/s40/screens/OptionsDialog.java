/*
 * Builds a confirmation dialog for the options screen: type 0 asks to delete the message history,
 * type 1 asks to restore defaults, and both get Cancel. On any command the dialog is disposed of.
 * Delete then runs DeleteHistoryTask and restore runs RestoreDefaultTask, each on a new thread,
 * while Cancel does nothing more.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.bubble.CommandScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class OptionsDialog
  implements CommandListener
{
  private CommandScreen dialog;
  private Command deleteCommand;
  private Command restoreCommand;
  private Command cancelCommand;
  private final OptionsScreen owner;

  public OptionsDialog(OptionsScreen owner, int type)
  {
    this.deleteCommand = null;
    this.restoreCommand = null;
    this.cancelCommand = null;
    this.dialog = null;
    this.owner = owner;
    this.dialog = null;

    // Only types 0 and 1 are handled, and the Cancel step below needs dialog to have been set by
    // one of them.
    if (type == 0)
    {
      this.dialog = new CommandScreen(OptionsScreen.getResources(owner).getString("DELETE_HISTORY"));
      this.dialog.setMessage(OptionsScreen.getResources(owner).getString("DELETE_ALL_MSGS_HISTORY"));

      // Command type 1 is SCREEN in MIDP.
      this.deleteCommand = new Command(OptionsScreen.getResources(owner).getString("CLEAR_MESSAGES"), 1, 1);
      this.dialog.addCommand(this.deleteCommand);
    }
    else if (type == 1)
    {
      this.dialog = new CommandScreen(null);
      this.dialog.setMessage(OptionsScreen.getResources(owner).getString("RESTORE_DEFAULT"));

      this.restoreCommand = new Command(OptionsScreen.getResources(owner).getString("CONTINUE_BUTTON"), 1, 1);

      this.dialog.addCommand(this.restoreCommand);
    }
    // Command type 3 is CANCEL in MIDP.
    this.cancelCommand = new Command(OptionsScreen.getResources(owner).getString("CANCEL"), 3, 1);
    this.dialog.addCommand(this.cancelCommand);
    this.dialog.setCommandListener(this);
    this.dialog.setBusy(true);
  }

  public final void commandAction(Command c, Displayable screen)
  {
    // The dialog is disposed first on every command and the options screen shown again, which
    // takes taps again. Deleting and restoring then run on new threads to keep the UI thread free.
    this.dialog.dispose();
    this.owner.disableCategoryBar();
    // equals against a null command is false, so for type 0 the restore branch can never match,
    // and for type 1 the delete branch can never match.
    if (c.equals(this.deleteCommand))
    {
      new Thread(new DeleteHistoryTask(this)).start();
    }
    else if (c.equals(this.restoreCommand))
    {
      new Thread(new RestoreDefaultTask(this)).start();
    }
  }

  /**
   * Static accessor that RestoreDefaultTask uses to reach the options screen.
   */
  static OptionsScreen getOwner(OptionsDialog dialog)
  {
    return dialog.owner;
  }
}
