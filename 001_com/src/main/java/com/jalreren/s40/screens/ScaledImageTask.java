/*
 * Downscales an image using the screen's max size as both width and height limits, stores the
 * result in the static ViberSettings.image, sets it as the photo button's image and repaints. The
 * photo button must be an ActionWidget, or the cast fails.
 */
package com.jalreren.s40.screens;

import com.ui.screen.GraphicsUtils;
import com.b.a.textfield.ActionWidget;
import com.jalreren.s40.settings.ViberSettings;

import javax.microedition.lcdui.Image;

final class ScaledImageTask
  implements Runnable
{
  private final OptionsScreen owner;
  private final Image sourceImage;

  ScaledImageTask(OptionsScreen owner, Image sourceImage)
  {
    this.owner = owner;
    this.sourceImage = sourceImage;
  }

  public final void run()
  {
    ViberSettings.image = GraphicsUtils.downscale(this.sourceImage, OptionsScreen.getMaxSize(this.owner), OptionsScreen.getMaxSize(this.owner));
    ((ActionWidget) OptionsScreen.getPhotoButton(this.owner)).image = ViberSettings.image;
    this.owner.repaint();
  }
}
