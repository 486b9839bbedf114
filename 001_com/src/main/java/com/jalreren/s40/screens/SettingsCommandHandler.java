/*
 * Handles a choice from the photo popup menu by hiding the menu and then matching the chosen text
 * against three labels. loginText takes a photo for the options screen, logoutText opens the
 * gallery, and clearText clears the photo and calls ViberSettings.clearInstance. Matching is by
 * string equality in that order, so if two labels were equal the earlier branch would win.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.bubble.ItemSelectListener;
import com.jalreren.s40.bubble.PopupMenu;
import com.jalreren.s40.util.AppContext;

final class SettingsCommandHandler
  implements ItemSelectListener
{
  private final OptionsScreen owner;
  private final PopupMenu menu;
  private final String loginText;
  private final String logoutText;
  private final String clearText;

  SettingsCommandHandler(OptionsScreen owner, PopupMenu menu, String loginText, String logoutText, String clearText)
  {
    this.owner = owner;
    this.menu = menu;
    this.loginText = loginText;
    this.logoutText = logoutText;
    this.clearText = clearText;
  }

  public final void onItemSelected(String selection)
  {
    menu.hide();
    // selection must not be null; a string matching no label only hides the menu.
    if (selection.equals(this.loginText)) {
      AppContext.getInstance().getPhotoManager().takePhoto(this.owner);
    }
    else if (selection.equals(this.logoutText)) {
      AppContext.getInstance().getPhotoManager().browseGallery2();
    }
    else if (selection.equals(this.clearText))
    {
      OptionsScreen.applyPhoto(this.owner, null);
      ViberSettings.clearInstance();
    }
  }
}
