/*
 * Runs the action for a tapped component on the options screen by comparing it with equals against
 * each button the screen exposes, in a fixed order. The photo button opens the photo menu, two
 * buttons flush the photo cache, and clear-history and restore open an OptionsDialog of type 0 or
 * 1. The deactivate button opens the deactivate dialog, and the remaining matches do nothing.
 */
package com.jalreren.s40.screens;

import com.b.a.textfield.Component;

final class CommandDispatchTask
  implements Runnable
{
  private final OptionsScreen owner;
  private final Component target;

  CommandDispatchTask(OptionsScreen owner, Component target)
  {
    this.owner = owner;
    this.target = target;
  }

  public final void run()
  {
    if (this.target.equals(OptionsScreen.getPhotoButton(this.owner)))
      OptionsScreen.showPhotoMenu(this.owner);
    else if (this.target.equals(OptionsScreen.getUnusedButtonE(this.owner)))
      return;
    else if ((this.target.equals(OptionsScreen.getUnusedButtonF(this.owner))) || (this.target.equals(OptionsScreen.getUnusedButtonG(this.owner))))
      OptionsScreen.flushPhotoCache(this.owner);
    else if ((this.target.equals(OptionsScreen.getUnusedButtonI(this.owner))) || (this.target.equals(OptionsScreen.getUnusedButtonJ(this.owner))))
      return;
    else if (this.target.equals(OptionsScreen.getClearHistoryButton(this.owner)))
      new OptionsDialog(this.owner, 0);
    else if (!this.target.equals(OptionsScreen.getUnusedButtonL(this.owner)))
      if (this.target.equals(OptionsScreen.getRestoreButton(this.owner)))
        new OptionsDialog(this.owner, 1);
      else if (this.target.equals(OptionsScreen.getDeactivateButton(this.owner)))
        OptionsScreen.showDeactivateDialog(this.owner);
      else
        this.target.equals(OptionsScreen.getUnusedButtonP(this.owner));
  }
}
