/*
 * Full-screen canvas that shows a splash image with a "Loading..." caption while
 * SplashLoaderThread does the startup work. The constructor starts that thread and then makes this
 * canvas current. paint chooses an image by device type and orientation and caches it. It reloads
 * the image only when the clip size changes or clearLogo has dropped it.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.Viber;
import com.jalreren.s40.util.Logger;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen
extends Canvas {
    private Image logo = null;
    private int logoY;
    /**
     * Clip size from the last image load; a different size on paint forces a reload.
     */
    private int lastHeight = 0;
    private int lastWidth = 0;

    private static void logSplashFor(String msg) {
        Logger.log("INFO", "SplashScreen: " + msg);
    }

    public SplashScreen() {
        SplashScreen.logSplashFor("== SplashScreen entered");
        new SplashLoaderThread(this).start();
        this.setFullScreenMode(true);
        Display.getDisplay(Viber.getInstance()).setCurrent(this);
    }

    protected final void paint(Graphics g) {
        int h = g.getClipHeight();
        int w = g.getClipWidth();
        if (this.logo == null || this.lastHeight != h || this.lastWidth != w) {
            String imgName = "/img/splash.png";
            // logoY is the caption's vertical position for the chosen image; portrait on
            // non-full-touch devices keeps the default image and 185.
            this.logoY = 185;
            if (ScreenUtils.isFullTouch(this)) {
                // Full-touch devices choose portrait or landscape art by comparing clip width and
                // height, so a square clip counts as landscape there; other devices use landscape
                // art only when width exceeds height.
                if (w < h) {
                    imgName = "/img/full_touch/fulltouch_splash.png";
                    this.logoY = 182;
                } else {
                    imgName = "/img/full_touch/fulltouch_splash_lanscape.png";
                    this.logoY = 168;
                }
            } else if (w > h) {
                imgName = "/img/splash_lanscape.png";
                this.logoY = 168;
            }
            try {
                this.logo = Image.createImage(imgName);
            }
            catch (IOException e) {
                // A failed load leaves logo null, so the next paint tries to load it again.
                SplashScreen.logSplashFor("Image can not be loaded:\n" + imgName);
                e.printStackTrace();
                this.logo = null;
            }
            this.lastHeight = h;
            this.lastWidth = w;
        }
        try {
            // Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER, so the caption is centred horizontally
            // at logoY; with a null logo drawImage throws NullPointerException, which the catch
            // below logs.
            g.drawImage(this.logo, 0, 0, 20);
            g.setColor(0xFFFFFF);
            g.drawString("Loading...", w / 2, this.logoY, 17);
        }
        catch (Exception e) {
            SplashScreen.logSplashFor("Some error of drawing.");
            e.printStackTrace();
        }
    }

    static void logSplash(SplashScreen splashScreen, String message) {
        SplashScreen.logSplashFor(message);
    }

    static void clearLogo(SplashScreen splashScreen) {
        // Dropping the reference makes the next paint load the image again.
        splashScreen.logo = null;
    }
}
