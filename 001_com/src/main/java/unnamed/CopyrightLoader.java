package unnamed;

final class CopyrightLoader extends Thread {

    private final CopyrightManager manager;

    CopyrightLoader(CopyrightManager manager) {
        this.manager = manager;
    }

    public final void run() {
        try {
            synchronized (CopyrightManager.getLock(manager)) {
                CopyrightManager.setBusy(manager, true);

                if (!CopyrightManager.isReady(manager)) {
                    CopyrightManager.loadMapInfo(manager, DeviceInfo.createPlatform().getInfoUrl());
                    CopyrightManager.loadCopyrights(manager,
                      DeviceInfo.createPlatform().getCopyrightUrl());
                    CopyrightManager.markLoaded(manager);
                }

                CopyrightManager.setBusy(manager, false);
            }

            CopyrightManager.runPendingTasks(manager);
        } catch (Throwable t) {
            RuntimeException ex = new RuntimeException(new StringBuffer()
                .append(
                  "Copyrights not available. An error occurred while trying to download the copyrights. Please check your internet settings. ")
                .append(t.getMessage()).toString());
            // Busy is reset under the same lock on failure too, so the flag is cleared whether
            // loading succeeded or not.
            synchronized(CopyrightManager.getLock(manager)) {
                CopyrightManager.setBusy(manager, false);
            }
            CopyrightManager.failPendingTasks(manager, ex);
        }
    }
}
