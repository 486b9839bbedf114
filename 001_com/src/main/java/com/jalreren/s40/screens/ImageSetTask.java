/*
 * Carries an image to OptionsScreen.applyPhoto, so that photo update can be handed to a runner and
 * done later.
 */
package com.jalreren.s40.screens;

import javax.microedition.lcdui.Image;

final class ImageSetTask
  implements Runnable
{
  private final OptionsScreen owner;
  private final Image image;

  ImageSetTask(OptionsScreen owner, Image image)
  {
    this.owner = owner;
    this.image = image;
  }

  public final void run()
  {
    OptionsScreen.applyPhoto(this.owner, this.image);
  }
}
