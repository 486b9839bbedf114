package com.jalreren.s40.screens;

import com.b.a.textfield.Component;
import com.b.a.textfield.NativeTextField;
import com.jalreren.s40.bubble.TapListener;

final class ResetCallback
  implements TapListener
{
  private final OptionsScreen owner;

  ResetCallback(OptionsScreen owner)
  {
    this.owner = owner;
  }

  /**
   * Resets the name field as a Component, then calls onShow on it as a NativeTextField, so the
   * field must be both types.
   */
  public final void onTap()
  {
    ((Component)OptionsScreen.getNameField(this.owner)).reset();
    ((NativeTextField)OptionsScreen.getNameField(this.owner)).onShow();
  }
}
