/*
 * Background thread that saves a camera snapshot, resizes the saved file for any mode other than
 * 3, turns the result into a file URL and reports the final path to the owning PhotoManager. The
 * finally block releases the camera whether saving succeeds or fails.
 */
package com.jalreren.s40.util;

final class PhotoSaveThread extends Thread {
    private final TakePhotoCommandListener listener;
    private final byte[] imageData;
    private final int mode;

    PhotoSaveThread(TakePhotoCommandListener listener, byte[] imageData, int mode) {
        this.listener = listener;
        this.imageData = imageData;
        this.mode = mode;
    }

    public final void run() {
        try {
            // The saved path is stored first, so it stays the owner's path if resizing yields
            // nothing.
            TakePhotoCommandListener.getOwner(listener).setFilePath(MediaContentHelper.saveImage(imageData, "photo", "jpg"));
            if (mode != 3) {
                String result = MediaContentHelper.resizeImage(PhotoManager.filePathOf(TakePhotoCommandListener.getOwner(listener)), 222, 85);
                if (result != null && !result.equals("") && !result.startsWith("file:///")) {
                    result = new StringBuffer("file:///").append(result).toString();
                }
                // A null or empty result leaves the saved, unresized path in place.
                if (result != null && !result.equals("")) {
                    TakePhotoCommandListener.getOwner(listener).setFilePath(result);
                }
            }
            PhotoManager.notifyPathChangedOf(TakePhotoCommandListener.getOwner(listener), PhotoManager.filePathOf(TakePhotoCommandListener.getOwner(listener)));
        } catch (Throwable t) {
            // Any failure, including one from the notify call, is rethrown unchecked with context
            // for the log. The finally block still releases the camera before the exception
            // propagates.
            throw new RuntimeException(Logger.describeError(t, "PhotoManager", "commandAction ", "Unhandled Excpetion occured during OK command handling."));
        } finally {
            PhotoManager.releaseCameraOf(TakePhotoCommandListener.getOwner(listener));
        }
    }
}
