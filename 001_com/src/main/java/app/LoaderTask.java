package app;

/**
 * Background install job: marks the installer as installing and shows its progress alert. It then
 * launches the notifier if an install is pending and cancels otherwise; any exception goes to
 * failOf.
 */
final class LoaderTask implements Runnable {
    private final NotificationInstaller installer;

    LoaderTask(NotificationInstaller installer) {
        this.installer = installer;
    }

    public final void run() {
        try {
            NotificationInstaller.markInstalling(this.installer);
            NotificationInstaller.showAlertOf(this.installer, NotificationInstaller.getProgressAlertOf(this.installer));

            NotificationInstaller ref = this.installer;
            if (NotificationInstaller.hasPendingInstall()) {
                NotificationInstaller.launchNotifierOf(this.installer);
            } else {
                NotificationInstaller.cancelOf(this.installer);
            }
        } catch (Exception e) {
            NotificationInstaller.failOf(this.installer);
        }
    }
}
