/*
 * Turns a loaded user photo into a 50 by 50 image stored in the static ViberSettings.image,
 * cropping it to a square before the downscale.
 */
package com.jalreren.s40.screens;

import com.ui.screen.GraphicsUtils;
import com.jalreren.s40.settings.ViberSettings;

import javax.microedition.lcdui.Image;

final class SplashLogoTask
implements Runnable
{
    private final Image scaledImage;

    SplashLogoTask(SplashLoaderThread loaderThread, Image image) {
        this.scaledImage = image;
    }

    public final void run() {
        ViberSettings.image = GraphicsUtils.downscale(GraphicsUtils.cropToSquare(this.scaledImage), 50, 50);
    }
}
