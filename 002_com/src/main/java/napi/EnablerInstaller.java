/*
 * Checks whether the Nokia Notifications suite is installed and usable, and when needed downloads
 * its JAD and JAR over HTTP, installs the suite and launches it, reporting an int result code to
 * an InstallListener. Each public entry point stores the listener, display and MIDlet, resets the
 * flags and starts run on a new thread. run queries the registry and then either launches the
 * existing suite or starts the download. The download continues through the Downloader callbacks
 * onJadDownloaded, onProgress, onJarDownloaded and onError, with the fields carrying state between
 * them. Failures go through finishWith, which either shows an error alert whose dismissal delivers
 * the code or, in the background, reports the code directly.
 */
package napi;

import com.nokia.mid.impl.jms.core.Installer;
import com.nokia.mid.impl.jms.core.InstallerException;
import com.nokia.mid.impl.jms.core.JADFile;
import com.nokia.mid.impl.jms.core.JARFile;
import com.nokia.mid.impl.jms.core.Launcher;
import com.nokia.mid.impl.jms.core.MIDletRegistry;
import com.nokia.mid.impl.jms.core.MIDletSuite;
import com.nokia.mid.impl.jms.file.File;
import com.nokia.mid.ui.lcdui.LCDUIUtils;
import com.nokia.notifications.installer.InstallListener;
import com.nokia.notifications.installer.NotificationsEnablerInstaller;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;

/**
 * Serves as the Downloader's callback target and as the command listener of its own alerts, so
 * cancel and dismiss presses arrive in commandAction.
 */
public final class EnablerInstaller implements NotificationsEnablerInstaller,
        Runnable, CommandListener, DownloadListener {
    // shared state established at construction and refreshed per install call
    private InstallListener listener;
    private Display display;
    private Displayable returnDisplayable;
    private Form emptyForm;
    /**
     * Starts at 2, the querySuiteStatus code for not installed, and is overwritten on every run.
     */
    private int suiteStatus = 2;
    /**
     * Checked when run starts and again just before the existing suite is uninstalled.
     */
    private boolean cancelled;

    // install pipeline state
    private JADFile jadFile;
    /**
     * JAR size in KB, used as the gauge total and as the final progress value.
     */
    private int jarSizeKb;
    private Alert progressAlert;
    private Alert errorAlert;
    private Command cancelCommand;
    private Downloader jadFetcher;
    /**
     * First holds the existing suite's id from querySuiteStatus, then the new suite's id after
     * install; launchMidlet launches this id.
     */
    private int midletId;
    /**
     * Saved by finishWith and delivered when the error alert is dismissed.
     */
    private int resultCode;
    /**
     * When true, no alerts are shown and results go straight to the listener.
     */
    private boolean inBackground;
    private boolean hasBgMemory;
    private MIDlet midlet;
    private boolean updateMode;
    private boolean checkOnly;
    /**
     * Set by the cancel command so that the onError call that may follow reports nothing further.
     */
    private boolean userCancelled;
    /**
     * Once set, the cancel command is ignored.
     */
    private boolean installing;
    // preferred install root parsed from the existing installation's location
    private String installParent = null;
    // file attributes captured from the existing installation so they can be
    // re-applied to the freshly installed enabler
    private Integer parentAttributes = null;
    private Integer jadAttributes = null;
    /**
     * Set by prepareDirectory only when a probe file could be written there.
     */
    private String installDirectory;

    public EnablerInstaller() {
        cancelCommand = new Command(Texts.get(6), Command.CANCEL, 0);
        // Shown behind alerts and as the fallback screen when no return screen is stored.
        emptyForm = new Form("");
    }

    /**
     * Full check: launches a usable suite, otherwise downloads and installs one.
     */
    public final void checkAndUpdateNapiEnabler(InstallListener listener, Displayable currentDisplay,
                                                MIDlet midletApp) {
        this.listener = listener;
        this.display = Display.getDisplay(midletApp);
        this.returnDisplayable = currentDisplay;
        this.midlet = midletApp;
        updateBackgroundState();
        this.checkOnly = false;
        this.updateMode = false;
        this.userCancelled = false;
        this.installing = false;
        this.cancelled = false;
        // Registry access, network transfers and the fixed waits all run off the caller's thread.
        new Thread(this).start();
    }

    public final void checkNapiEnabler(InstallListener listener, MIDlet midletApp) {
        this.listener = listener;
        this.midlet = midletApp;
        this.display = Display.getDisplay(midletApp);
        updateBackgroundState();
        // Check-only mode never downloads; run reports 6 when the suite is not usable.
        this.checkOnly = true;
        this.updateMode = false;
        this.userCancelled = false;
        this.installing = false;
        this.cancelled = false;
        new Thread(this).start();
    }

    public final void showInstallerSoftNotification(Display display) {
        Form form = new Form("");
        DisplayUtil.setCurrentWithTitle(display, form, Texts.get(2), null);
    }

    public final void updateNapiEnabler(InstallListener listener, Displayable currentDisplay,
                                        MIDlet midletApp) {
        this.listener = listener;
        this.display = Display.getDisplay(midletApp);
        this.returnDisplayable = currentDisplay;
        this.midlet = midletApp;
        updateBackgroundState();
        this.checkOnly = false;
        // Update mode downloads even when the installed suite reports status 1.
        this.updateMode = true;
        this.userCancelled = false;
        this.installing = false;
        this.cancelled = false;
        new Thread(this).start();
    }

    private void updateBackgroundState() {
        // Background handling applies only when the app declares a background memory size and its
        // display is not active.
        hasBgMemory = midlet.getAppProperty("Nokia-MIDlet-bg-memory-size") != null;
        inBackground = hasBgMemory && !LCDUIUtils.isDisplayActive(display);
    }

    // Returns -1 on error, 2 if not installed, 4 if the installed suite is not usable,
    // 3 if its version is not supported and 1 otherwise.
    private int querySuiteStatus() {
        MIDletRegistry registry;
        MIDletSuite suite;
        String jadContent;
        try {
            registry = MIDletRegistry.getMIDletRegistry();
            suite = registry.findMIDletSuite("Nokia", "Notifications");
        } catch (Throwable t) {
            return -1;
        }
        if (suite == null) {
            return 2;
        }
        // Any registry status other than 3 counts as installed but unusable.
        if (suite.getMIDletStatus() != 3) {
            return 4;
        }
        midletId = suite.getMIDletId();
        try {
            jadContent = InstallerUtil.readJadContent(midletId);
        } catch (IOException e) {
            return -1;
        }
        if (jadContent == null) {
            return 4;
        }
        // remember where and how the existing installation was set up so the new
        // install can be placed and flagged to match
        try {
            // Treats the suite as a File to read its parent and attributes. On failure all three
            // fields are cleared, so install falls back to the default roots and no attributes are
            // re-applied.
            installParent = ((File) suite).getParent();
            parentAttributes = new Integer(((File) suite).getAttributes());
            jadAttributes = new Integer(File.getFile(suite.getJADFilePath()).getAttributes());
        } catch (Throwable t) {
            installParent = null;
            parentAttributes = null;
            jadAttributes = null;
        }
        // The version check runs only after the location data has been captured, so an unsupported
        // installation still passes its placement on to the update.
        if (!InstallerUtil.isVersionSupported(jadContent)) {
            return 3;
        }
        return 1;
    }

    public final void cancel() {
        // Can run on the UI thread from commandAction while the worker thread is waiting.
        cancelled = true;
        if (errorAlert != null) {
            errorAlert = null;
            restoreDisplay();
        }
        if (progressAlert != null) {
            progressAlert = null;
            restoreDisplay();
        }
        if (jadFetcher != null) {
            jadFetcher.cancel();
            jadFetcher = null;
        }
        jadFile = null;
    }

    public final void run() {
        // A cancel that happens before the thread starts skips all work.
        if (cancelled) {
            return;
        }
        suiteStatus = querySuiteStatus();
        if (suiteStatus == -1) {
            finishWith(3);
            return;
        }
        if (checkOnly) {
            if (suiteStatus != 1) {
                listener.installResult(6);
                return;
            }
            launchAndReport(1, false);
            return;
        }
        // Update mode, or any status of 2, 3 or 4, leads to a download; only status 1 outside
        // update mode launches directly.
        if (updateMode || suiteStatus != 1) {
            startFetch();
            return;
        }
        launchAndReport(1, false);
    }

    private void launchAndReport(int result, boolean launchAfterInstall) {
        // The given result is reported only if launching succeeded; otherwise the outcome becomes
        // code 3.
        if (launchMidlet(midletId, launchAfterInstall)) {
            listener.installResult(result);
        } else {
            finishWith(3);
        }
    }

    private void finishWith(int result) {
        resultCode = result;
        if (!inBackground) {
            // Code 5 (JAD not found) and code 8 (not enough space) get their own message texts;
            // every other code shares text 1.
            if (resultCode == 5) {
                showError(Texts.get(5));
            } else if (resultCode == 8) {
                showError(Texts.get(4));
            } else {
                showError(Texts.get(1));
            }
        } else {
            listener.installResult(resultCode);
            clearState();
        }
    }

    private void startFetch() {
        String str1;
        if (inBackground) {
            // In the background no progress UI can be shown, so code 7 is reported and nothing is
            // downloaded.
            listener.installResult(7);
            return;
        }
        Gauge gauge;
        progressAlert = new Alert(null, Texts.get(3), null, null);
        progressAlert.setTimeout(Alert.FOREVER);
        progressAlert.addCommand(cancelCommand);
        progressAlert.setCommandListener(this);
        // The gauge is indefinite until the JAR size is known in onJadDownloaded.
        gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        progressAlert.setIndicator(gauge);
        showAlert(progressAlert);
        jadFetcher = new Downloader(this);
        str1 = "http://update.push.example/dist/jad";
        // The outcome arrives through onJadDownloaded or onError.
        jadFetcher.downloadJad(str1);
    }

    public final void onJadDownloaded(JADFile jadFile, int freeSpaceHint) {
        this.jadFile = jadFile;
        String version = jadFile.getProperty("MIDlet-Version");
        if (version == null) {
            finishWith(3);
            return;
        }
        if (!InstallerUtil.isVersionSupported(version)) {
            finishWith(3);
            return;
        }
        int jarSizeProp = Integer.parseInt(jadFile.getProperty("MIDlet-Jar-Size"));
        try {
            int requiredBytes;
            // A fresh install (status 2) first needs room for twice the JAR plus the hint. For
            // example, a 100000-byte JAR with a 5000 hint needs more than 205000 bytes. Every path
            // then needs more than the JAR size plus the hint.
            if (suiteStatus == 2 &&
                    !hasSpaceFor((jarSizeProp << 1) + freeSpaceHint)) {
                finishWith(8);
                return;
            }
            requiredBytes = jarSizeProp + freeSpaceHint;
            if (hasSpaceFor(requiredBytes)) {
                // Integer division, so 150000 bytes shows as 146 KB.
                jarSizeKb = jarSizeProp / 1024;
                updateProgress(0, jarSizeKb);
                jadFetcher.downloadJar("http://update.push.example/dist/jar");
            } else {
                finishWith(8);
            }
        } catch (IOException e) {
            finishWith(3);
        }
    }

    /**
     * Tries the collections root first and the apps-and-games root second. The free space must be
     * strictly greater than requiredBytes. If neither root exists, it throws instead of returning
     * false.
     */
    private static boolean hasSpaceFor(int requiredBytes) throws IOException {
        FileConnection fc = null;
        boolean enoughSpace = false;
        boolean settled = false;
        String candidate = "file:///C:/predefjava/predefcollections";
        while (!settled) {
            try {
                fc = (FileConnection) Connector.open(candidate);
                if (fc.exists()) {
                    settled = true;
                    enoughSpace = fc.availableSize() > requiredBytes;
                } else {
                    throw new IOException("Install directory not available");
                }
            } catch (Throwable t) {
                enoughSpace = false;
                settled = false;
                // Only the second candidate's failure ends the loop, so at most two roots are
                // tried.
                if (Cursor.equalStrings("file:///C:/predefjava/predefappsgames", candidate)) {
                    throw new IOException("Install directory not available");
                }
                candidate = "file:///C:/predefjava/predefappsgames";
            } finally {
                // Closes each iteration's connection, including the one that just failed.
                FileUtil.closeQuietly(fc);
            }
        }
        return enoughSpace;
    }

    private void updateProgress(int done, int total) {
        String progressText;
        String[] parts;
        Gauge gauge;
        // Does nothing once the alert has been cleared by cancel or clearState.
        if (progressAlert == null) {
            return;
        }
        parts = new String[2];
        parts[0] = Integer.toString(done);
        parts[1] = Integer.toString(total);
        progressText = Texts.format(0, parts);
        progressAlert.setString(progressText);
        gauge = progressAlert.getIndicator();
        // The gauge range is set to the KB total on every update.
        gauge.setMaxValue(total);
        gauge.setValue(done);
    }

    public final void onJarDownloaded(JARFile jarFile) {
        updateProgress(jarSizeKb, jarSizeKb);
        try {
            // Any status other than 2 means an installation exists and must be removed before the
            // new one goes in.
            if (suiteStatus != 2) {
                // an enabler is already installed: contact it, then uninstall it
                OmbClientLegacy omb = null;
                // Contacts the running enabler before uninstalling. Reason 10 on connect breaks
                // out of this block, skipping the contact and the pause, but the uninstall still
                // happens.
                contactExisting: {
                    try {
                        try {
                            omb = ConnectionFactory.connectAgentWithRetry(3000L, 1000L);
                        } catch (ReasonException ex) {
                            if (ex.getReason() == 10) {
                                break contactExisting;
                            }
                            throw ex;
                        }
                        omb.checkConnected();
                    } finally {
                        // The connection is closed whether or not checkConnected throws.
                        if (omb != null) {
                            omb.close();
                        }
                    }
                    synchronized (this) {
                        try {
                            wait(3000L);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                // Last point at which a cancel takes effect; after this the old suite is removed.
                if (cancelled) {
                    return;
                }
                // Set before uninstalling so the cancel command can no longer interrupt.
                installing = true;
                Installer installer = Installer.getInstaller();
                boolean uninstalled = installer.uninstall(midletId);
                if (!uninstalled) {
                    // A refused uninstall is turned into code 3 by the catch below.
                    throw new IOException("Uninstall failed!");
                }
                synchronized (this) {
                    try {
                        wait(3000L);
                    } catch (InterruptedException e) {
                    }
                }
            }
            String preferredRoot = FileUtil.toFileUrl(installParent);
            // Directory order is the old installation's parent, then the collections root, then
            // the apps-and-games root. The first one that passes prepareDirectory sets
            // installDirectory.
            if (!(installParent != null && prepareDirectory(preferredRoot))) {
                if (!prepareDirectory("file:///C:/predefjava/predefcollections")) {
                    if (!prepareDirectory("file:///C:/predefjava/predefappsgames")) {
                        throw new IOException("Install directory not available");
                    }
                }
            }
            MIDletSuite suite;
            Installer installer = Installer.getInstaller();
            installing = true;
            suite = installer.install(
                    FileUtil.toPath(installDirectory, true), jadFile, jarFile, false);
            suite.install(3);
            // The new id replaces the old one so that launchAndReport starts the fresh suite.
            midletId = suite.getMIDletId();
            // Re-applies the attributes captured from the old suite entry and its JAD file; null
            // values skip that step.
            restoreAttributes(parentAttributes, suite);
            Integer jadAttr = jadAttributes;
            String jadPath = suite.getJADFilePath();
            if (jadAttr != null) {
                File jadEntry = File.getFile(jadPath);
                restoreAttributes(jadAttr, jadEntry);
            }
            // Launches after install using the shorter connection retry, and reports 2 on success.
            launchAndReport(2, true);
        } catch (InstallerException ex) {
            // Every listed failure maps to the generic code 3.
            finishWith(3);
        } catch (IOException ex) {
            finishWith(3);
        } catch (IllegalArgumentException ex) {
            finishWith(3);
        } catch (ReasonException ex) {
            finishWith(3);
        }
    }

    private final boolean prepareDirectory(String location) {
        InputStream in = null;
        OutputStream out = null;
        FileConnection handle = null;
        // Cleared first so that a failed probe leaves no stale directory behind.
        installDirectory = null;
        try {
            handle = (FileConnection) Connector.open(location);
            if (!handle.exists()) {
                return false;
            }
            String probePath;
            int ticket = 0;
            // Writes a probe file named from the current millis plus a counter, so each attempt
            // uses a new name. It stops at the first successful write, then deletes the file. This
            // proves the directory is writable, not just that it exists.
            do {
                StringBuffer name = new StringBuffer();
                name.append(System.currentTimeMillis() + (ticket++));
                name.append("_installer.tmp");
                probePath = FileUtil.joinPath(location, name.toString());
                byte[] token = "installer".getBytes();
                if (FileUtil.writeFile(probePath, token, true)) {
                    break;
                }
            } while (true);
            FileUtil.deleteFile(probePath);
            installDirectory = location;
            return true;
        } catch (Throwable t) {
            // Any error, including a failed open, is reported as not usable.
            return false;
        } finally {
            FileUtil.closeQuietly(in);
            FileUtil.closeQuietly(out);
            FileUtil.closeQuietly(handle);
        }
    }

    /**
     * Returns true when a connection to the enabler's service can be made, meaning the enabler is
     * already running. Returns false for reason 10, and rethrows every other reason. The
     * connection is closed at once, because only reachability matters.
     */
    private boolean acquireLauncherSlot(boolean postInstall) throws ReasonException {
        ServiceConnection connection = null;
        try {
            // Background auto-start with background memory tries once. After install the 3000/1000
            // retry arguments are used; otherwise 10000/1000 are used.
            if (InstallerUtil.isAutoStart(midlet) && hasBgMemory && inBackground) {
                connection = (ServiceConnection) ConnectionFactory.connect();
            } else if (postInstall) {
                connection = (ServiceConnection) ConnectionFactory.connectWithRetry(3000L, 1000L);
            } else {
                connection = (ServiceConnection) ConnectionFactory.connectWithRetry(10000L, 1000L);
            }
        } catch (ReasonException ex) {
            if (ex.getReason() != 10) {
                throw ex;
            }
            return false;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return true;
    }

    private boolean launchMidlet(int midletSuiteId, boolean postInstall) {
        Hashtable launchParams;
        boolean launched = true;
        try {
            if (acquireLauncherSlot(postInstall)) {
                // the connection succeeded, nothing needs to be launched
                launched = true;
            } else {
                launchParams = new Hashtable();
                // Asks for a background launch. Without background memory, the calling app's
                // vendor and name are passed under the restart keys.
                launchParams.put("com.nokia.notifications.LaunchMode", "bg");
                if (!hasBgMemory) {
                    AppDescriptor descriptor = AppDescriptor.findDescriptor(midlet);
                    String appName = descriptor.getDisplayName();
                    launchParams.put("com.nokia.notifications.restart_vendor", descriptor.getVendor());
                    launchParams.put("com.nokia.notifications.restart_name", appName);
                }
                // In the foreground with background memory, the return screen is restored and the
                // state cleared before a blank screen is shown and the enabler launched.
                if (hasBgMemory && !inBackground) {
                    restoreDisplay();
                    clearState();
                    DisplayUtil.showBlankScreen(display);
                }
                Launcher.getLauncher().launchMIDlet(midletSuiteId, launchParams, null);
                synchronized (this) {
                    try {
                        wait(3000L);
                    } catch (InterruptedException e) {
                    }
                }
                // Then shows the empty form and pauses another 3 seconds.
                if (hasBgMemory && !inBackground) {
                    DisplayUtil.setCurrentNoWait(display, emptyForm);
                    synchronized (this) {
                        try {
                            wait(3000L);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a rethrown connection reason, makes the launch count as
            // failed. The same screen sequence still runs.
            launched = false;
            if (hasBgMemory && !inBackground) {
                synchronized (this) {
                    try {
                        wait(3000L);
                    } catch (InterruptedException ie) {
                    }
                }
                DisplayUtil.setCurrentNoWait(display, emptyForm);
                synchronized (this) {
                    try {
                        wait(3000L);
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }
        return launched;
    }

    public final void onProgress(int received) {
        // received is in KB, the same unit as jarSizeKb.
        updateProgress(received, jarSizeKb);
    }

    public final void onError(int statusCode) {
        jadFetcher = null;
        jadFile = null;
        // A user cancel has already reported code 4, so no second result is sent.
        if (userCancelled) {
            return;
        }
        // HTTP 404 becomes code 5; every other failure becomes code 3.
        if (statusCode == 404) {
            finishWith(5);
            return;
        }
        finishWith(3);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == cancelCommand) {
            // Presses after the uninstall or install has begun are ignored.
            if (installing) {
                // too late to abort once the install has started
                return;
            }
            userCancelled = true;
            cancel();
            listener.installResult(4);
        } else if (command == Alert.DISMISS_COMMAND) {
            restoreDisplay();
            listener.installResult(resultCode);
            clearState();
        }
    }

    private void showAlert(Alert alert) {
        // The empty form becomes current when the alert closes.
        display.setCurrent(alert, emptyForm);
    }

    private void showError(String message) {
        errorAlert = new Alert(null, message, null, AlertType.ERROR);
        // FOREVER keeps the alert up until the user dismisses it.
        errorAlert.setTimeout(Alert.FOREVER);
        errorAlert.setCommandListener(this);
        showAlert(errorAlert);
    }

    private void restoreDisplay() {
        // The stored screen is used once and then cleared, so later calls show the empty form.
        if (returnDisplayable != null) {
            display.setCurrent(returnDisplayable);
            returnDisplayable = null;
        } else {
            display.setCurrent(emptyForm);
        }
    }

    private static final void restoreAttributes(Integer attrs, File entry) throws IOException {
        if (attrs != null) {
            entry.setAttributes(attrs.intValue());
        }
    }

    private void clearState() {
        jadFile = null;
        // Detaches the progress alert from this listener and from the cancel command before
        // dropping it.
        if (progressAlert != null) {
            progressAlert.setIndicator(null);
            progressAlert.setCommandListener(null);
            progressAlert.removeCommand(cancelCommand);
            progressAlert = null;
        }
        if (errorAlert != null) {
            errorAlert.setCommandListener(null);
            errorAlert = null;
        }
        jadFetcher = null;
    }
}
