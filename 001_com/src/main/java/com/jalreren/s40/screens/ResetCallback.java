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
   * Clears the name field's input, then calls onShow on it, so the field must be a
   * NativeTextField.
   */
  public final void onTap()
  {
    ((NativeTextField)OptionsScreen.getNameField(this.owner)).resetInput();
    ((NativeTextField)OptionsScreen.getNameField(this.owner)).onShow();
  }
}
