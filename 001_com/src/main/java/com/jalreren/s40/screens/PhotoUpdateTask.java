/*
 * Applies an image loaded by a PhotoLoaderThread to that thread's options screen; the loader
 * queues it through Viber.runSerially.
 */
package com.jalreren.s40.screens;

import javax.microedition.lcdui.Image;

final class PhotoUpdateTask
  implements Runnable
{
  private final PhotoLoaderThread loader;
  private final Image image;

  PhotoUpdateTask(PhotoLoaderThread loader, Image image)
  {
    this.loader = loader;
    this.image = image;
  }

  public final void run()
  {
    OptionsScreen.applyPhoto(PhotoLoaderThread.getOwner(this.loader), this.image);
  }
}
