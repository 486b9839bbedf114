/*
 * Background thread that stores a picked gallery file as a file URL and scales it: to the current
 * screen for mode 3, and with fixed arguments otherwise. It then passes the URL of the scaled file
 * to the owner's listeners. The owner's stored path switches to the scaled file only outside mode
 * 3.
 */
package com.jalreren.s40.util;

import com.b.a.textfield.ScreenCanvas;
import com.ui.screen.ScreenManager;
import com.jalreren.s40.screens.ScreenUtils;

final class ResizeThread extends Thread {
    private final GalleryBrowser callback;
    private final String path;
    private final int mode;

    ResizeThread(GalleryBrowser callback, String path, int mode) {
        this.callback = callback;
        this.path = path;
        this.mode = mode;
    }

    public final void run() {
        try {
            // The chosen path is stored as a file URL first, so both scaling branches read it back
            // from the owner.
            GalleryBrowser.getOwner(callback).setFilePath(PhotoManager.toFileUrl(GalleryBrowser.getOwner(callback), path));
            GalleryBrowser.getOwner(callback).getFilePath();
            String result;
            // Mode 3 scales to the width of the current screen and the height ScreenUtils gives
            // for that screen.
            if (mode == 3) {
                ScreenManager.getInstance();
                ScreenCanvas currentScreen = ScreenManager.getCurrentScreen();
                result = MediaContentHelper.resizeImage(GalleryBrowser.getOwner(callback).getFilePath(),
                        currentScreen.getWidth(), ScreenUtils.getScreenHeight(currentScreen), 85);
            } else {
                result = MediaContentHelper.resizeImage(GalleryBrowser.getOwner(callback).getFilePath(), 222, 85);
            }
            // The square scaler gives a bare path; the screens load file URLs.
            if (result != null) {
                result = PhotoManager.toFileUrl(GalleryBrowser.getOwner(callback), result);
            }
            // In mode 3 the owner keeps the original URL, while the listeners still receive the
            // scaled one.
            if (result != null && mode != 3) {
                GalleryBrowser.getOwner(callback).setFilePath(result);
            }
            // A null result is passed on as well, so listeners are notified even when scaling
            // produced nothing.
            PhotoManager.notifyPathChangedOf(GalleryBrowser.getOwner(callback), result);
        } catch (Throwable t) {
            // Failures are rethrown unchecked with context text. The path set at the start of run
            // stays set.
            throw new RuntimeException(Logger.describeError(t, "PhotoManager", "browseGallery ", "Unhandled Excpetion occured during resize image."));
        }
    }
}
