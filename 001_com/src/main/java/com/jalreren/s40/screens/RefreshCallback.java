/*
 * On a tap, opens the options screen's photo menu, the same action CommandDispatchTask takes for
 * the photo button.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.bubble.TapListener;

final class RefreshCallback
  implements TapListener
{
  private final OptionsScreen owner;

  RefreshCallback(OptionsScreen owner)
  {
    this.owner = owner;
  }

  public final void onTap()
  {
    OptionsScreen.showPhotoMenu(this.owner);
  }
}
