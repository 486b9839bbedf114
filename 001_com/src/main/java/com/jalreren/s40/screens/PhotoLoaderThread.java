/*
 * Loads an image file and hands it to the options screen, but only if the screen still names this
 * thread as its loader; any other thread's result is dropped.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.Viber;
import com.jalreren.s40.util.MediaContentHelper;

import javax.microedition.lcdui.Image;

final class PhotoLoaderThread extends Thread
{
  private final String            fileName;

  private final OptionsScreen     owner;

  PhotoLoaderThread(final OptionsScreen _owner, final String _fileName) {
    owner = _owner;
    fileName = _fileName;
  }

  @Override
  public final void run() {
    // The file is read outside the lock, so a slow load does not hold loadLock.
    final Image image = MediaContentHelper.loadImage(fileName);
    synchronized (owner.loadLock) {
      // Only the loader the screen still waits for may deliver its result
      if ((owner.imageLoader == null)
          || (owner.imageLoader != Thread.currentThread())) {
        return;
      }
      // When the screen is not waiting, the loader slot is cleared and the photo is applied
      // through the serial runner. Otherwise the image goes into loadedImage and the threads
      // waiting on loadLock are woken to collect it.
      if (!owner.loading) {
        owner.imageLoader = null;
        Viber.runSerially(new PhotoUpdateTask(this, image),
                "getImageFromFile",
                "exception occured while updating photo button in OptionScreen",
                owner);
        return;
      }
      owner.loadedImage = image;
      owner.loadLock.notifyAll();
    }
  }

  static OptionsScreen getOwner(PhotoLoaderThread thread)
  {
    return thread.owner;
  }
}
