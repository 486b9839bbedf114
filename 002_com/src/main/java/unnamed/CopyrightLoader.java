package unnamed;

/**
 *
 * Fetches the copyright data from the server and loads it into the client
 * application.
 */
final class CopyrightLoader extends Thread {

    private final CopyrightManager copyrightManager;

    /**
     * Creates a new CopyrightLoader.
     *
     * @param copyrightManager the CopyrightManager instance.
     */
    CopyrightLoader(CopyrightManager copyrightManager) {
        this.copyrightManager = copyrightManager;
    }

    /**
     * Fetches the copyrights in a separate thread.
     *
     * On failure, notifies the registered CopyrightListener instances with a
     * RuntimeException carrying the message of the original Throwable;
     * otherwise, notifies them of the successful load.
     */
    public final void run() {
        Throwable t = null;
        try {
            // The whole download runs holding the manager's lock, so selectCopyrights,
            // getCopyrightText and addListener block until it ends.
            synchronized (CopyrightManager.getLock(copyrightManager)) {
                CopyrightManager.setLoading(copyrightManager, true);
                // Only the first successful run downloads. Later runs go straight to notifying
                // listeners.
                if (!CopyrightManager.wasLoaded(copyrightManager)) {
                    CopyrightManager.parseCatalog(copyrightManager, Services.getServiceUrls().getInfoUrl());
                    CopyrightManager.downloadCopyrights(copyrightManager, Services.getServiceUrls().getCopyrightUrl());
                    CopyrightManager.markLoaded(copyrightManager);
                }
                CopyrightManager.setLoading(copyrightManager, false);
            }
            // Called after the lock is released, so listeners can use the manager without waiting
            // on this thread.
            CopyrightManager.notifyListeners(copyrightManager);
            return;
        } catch (Throwable t2) {
            // Only the message of the cause is kept, not its type or stack. A null message appends
            // "null".
            t = new RuntimeException(new StringBuffer().append("Copyrights not available. ")
                    .append("An error occurred while trying to download the copyrights. ")
                    .append("Please check your internet settings. ")
                    .append(t2.getMessage()).toString());
            synchronized (CopyrightManager.getLock(copyrightManager)) {
                // Clearing loading lets the next addListener start a fresh attempt.
                CopyrightManager.setLoading(copyrightManager, false);
            }
            CopyrightManager.notifyErrors(copyrightManager, t);
        }
    }


}
