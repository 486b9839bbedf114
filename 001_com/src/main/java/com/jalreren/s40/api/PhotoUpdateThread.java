package com.jalreren.s40.api;

/**
 * Thread running a photo update.
 * 
 */
final class PhotoUpdateThread extends Thread {

    private final PhotoUpdater updater;

    /**
     * Initialize thread
     * 
     * @param ow
     * @param file
     */
    PhotoUpdateThread(ViberApiImpl ow, PhotoUpdater file) {
	updater = file;
    }

    public final void run() {
	// An id of 0 is sent as an empty photo_id.
	updater.setObjectId(0);
    }

}
