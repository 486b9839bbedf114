/*
 * Checks whether the Notifications suite is installed at a supported version and, if not,
 * downloads its JAD and JAR, replaces the old suite and launches it, passing an integer outcome to
 * the bound IntListener. bindDisplay resets all state and starts run on a new thread. run either
 * launches, defers in the background, or starts a JAD download whose Downloader callbacks
 * (onJadLoaded, onProgress, onJarLoaded, onStatus) drive the rest, ending in launch or fail. When
 * the suite is protected or the update server asks for it, the update is handed to the platform
 * through platformRequest, and onNotification or resume later start a LoaderTask. Failure and
 * success are each reported at most once per binding to a status URL.
 */
package app;

import com.ui.listeners.IntListener;
import com.ui.listeners.ScreenHandler;
import com.nokia.mid.impl.jms.core.Installer;
import com.nokia.mid.impl.jms.core.InstallerException;
import com.nokia.mid.impl.jms.core.JADFile;
import com.nokia.mid.impl.jms.core.JARFile;
import com.nokia.mid.impl.jms.core.Launcher;
import com.nokia.mid.impl.jms.core.MIDletRegistry;
import com.nokia.mid.impl.jms.core.MIDletSuite;
import com.nokia.mid.impl.jms.file.File;
import com.nokia.mid.impl.jms.file.FileSystem;
import com.nokia.mid.ui.lcdui.LCDUIUtils;
import com.jalreren.s40.util.Utils;
import unnamed.JadReader;

import napi.Texts;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestException;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;

/**
 * One object serves as download callback, status listener, command listener for its alerts and the
 * body of the worker thread, so all of these share the fields below.
 */
public final class NotificationInstaller implements DownloadListener, StatusListener2, ScreenHandler, Runnable, CommandListener {
    private IntListener resultListener;
    private Display display;
    private Displayable previousScreen;
    private Form blankForm;
    /**
     * Result of checkInstalledSuite: -1 registry or JAD read failure, 1 installed and supported, 2
     * not installed, 3 installed with an unsupported version, 4 not in status 3 or no readable
     * version; also sent as origInstallStatus.
     */
    private int suiteState = 0;
    private boolean cancelled;
    private JADFile jad;
    /**
     * JAR size in whole kilobytes, used as the gauge maximum during the JAR download.
     */
    private int jarSizeKb;
    private Alert progressAlert;
    private Alert errorAlert;
    private Command cancelCommand;
    private Downloader downloader;

    private int midletId;
    /**
     * Code delivered to the listener on cancel or error dismissal and reported as apinstallResult;
     * cancel sets 4, fail sets its argument.
     */
    private int resultCode;
    /**
     * True only when the suite can run in the background and the display was inactive at bind
     * time; fail then calls the listener directly instead of showing an alert.
     */
    private boolean background;
    private boolean backgroundCapable;
    private MIDlet midlet;
    private boolean resumePending;
    private boolean closePending;
    private boolean stoppedByUser = false;
    /**
     * Once true, the cancel command is ignored in commandAction.
     */
    private boolean installing;
    private boolean resumed;
    private CamServiceClient camClient;
    private boolean notifierUpdated;
    /**
     * Static, so it is shared by all instances; bindDisplay clears it and checkInstalledSuite sets
     * it from the installed JAD file's attribute bit 4, which forces the platform route in
     * onJadLoaded.
     */
    private static boolean protectedSuite = false;
    /**
     * Directory and file attributes of the previously installed suite, captured so onJarLoaded can
     * reinstall into the same place and restore the attributes; all three are null if capture
     * failed.
     */
    private String suiteDir = null;
    private Integer suiteAttributes = null;
    private Integer jadAttributes = null;
    /**
     * Directory URL accepted by the last successful prepareInstallDir call; every call clears it
     * first.
     */
    private String installDir;
    private String installedVersion = "none";
    private String failReason = "none";
    private int jmsStatus = -1;
    private boolean failureReported = false;
    private boolean successReported = false;
    /**
     * Product name from the default connection; it stays null when none is available, and string
     * concatenation then puts "null" into the request URLs.
     */
    private String rmCode = null;
    private String uniqueId = null;

    public NotificationInstaller() {
        // Command type 3 is Command.CANCEL; the same instance is compared by identity in
        // commandAction.
        this.cancelCommand = new Command(Texts.get(6), 3, 0);
        this.blankForm = new Form("");
        ProductInfo info = CommonUtil.openDefaultConnection();
        if (info != null) {
            this.rmCode = info.productName;
        }

    }

    /**
     * Clears every field before binding, so one instance can be rebound for a new attempt without
     * stale flags. The check and download then run on a new thread, so this method returns at
     * once.
     */
    public final void bindDisplay(IntListener listener, Displayable screen, MIDlet owner) {
        protectedSuite = false;
        this.resultListener = null;
        this.display = null;
        this.previousScreen = null;
        this.suiteState = 0;
        this.cancelled = false;
        this.jad = null;
        this.jarSizeKb = 0;
        this.progressAlert = null;
        this.errorAlert = null;
        this.downloader = null;
        this.midletId = 0;
        this.resultCode = 0;
        this.background = false;
        this.backgroundCapable = false;
        this.midlet = null;
        this.resumePending = false;
        this.closePending = false;
        this.stoppedByUser = false;
        this.installing = false;
        this.resumed = false;
        this.camClient = null;
        this.notifierUpdated = false;
        this.suiteDir = null;
        this.suiteAttributes = null;
        this.jadAttributes = null;
        this.installDir = null;
        this.installedVersion = "none";
        this.failReason = "none";
        this.jmsStatus = -1;
        this.failureReported = false;
        this.successReported = false;
        this.resultListener = listener;
        this.display = Display.getDisplay(owner);
        this.previousScreen = screen;
        this.midlet = owner;
        // Background capability is inferred only from the presence of the bg-memory-size JAD
        // attribute; its value is not read.
        this.backgroundCapable = this.midlet.getAppProperty("Nokia-MIDlet-bg-memory-size") != null;
        this.background = this.backgroundCapable && !LCDUIUtils.isDisplayActive(this.display);
        this.closePending = false;
        this.resumePending = false;
        (new Thread(this)).start();
    }

    /**
     * Looks up the suite by vendor and name in the registry. Example: suite found with status 3, a
     * JAD version that isVersionSupported accepts, and 1 is returned after midletId,
     * installedVersion and the saved location and attributes are filled in.
     */
    private int checkInstalledSuite() {
        MIDletSuite suite;
        try {
            suite = MIDletRegistry.getMIDletRegistry().findMIDletSuite("Nokia", "Notifications");
        } catch (Throwable e) {
            return -1;
        }

        if (suite == null) {
            return 2;
        } else {
            // Stored for the status report even when the suite is rejected below.
            this.jmsStatus = suite.getMIDletStatus();
            // Only registry status 3 counts as installed; any other status yields 4.
            if (suite.getMIDletStatus() != 3) {
                return 4;
            } else {
                this.midletId = suite.getMIDletId();

                try {
                    File jadFile = File.getFile(suite.getJADFilePath());
                    int attributes = jadFile.getAttributes();
                    // Bit 4 of the JAD file attributes marks the suite as protected; errors here
                    // leave the flag unchanged.
                    if ((attributes & 4) == 4) {
                        protectedSuite = true;
                    }
                } catch (Exception e) {
                }

                String version;
                try {
                    // Searches system path 12 first and falls back to system path 13; findJad
                    // returns null if neither holds a matching JAD.
                    String jadPath = findJad(FileSystem.getFileSystem().getSystemFilePath(12), "*.jad");
                    if (jadPath == null) {
                        jadPath = findJad(FileSystem.getFileSystem().getSystemFilePath(13), "*.jad");
                    }
                    version = JadReader.loadJadFromMidlet(this.midletId, jadPath);
                    // JadReader throws this undeclared; this dead throw lets it be caught here.
                    if (false) throw (IOException) null;
                } catch (IOException e) {
                    return -1;
                }

                if (version == null) {
                    return 4;
                } else {
                    try {
                        // The suite is cast to File to read its parent directory and attributes;
                        // any failure clears all three fields so a partial set is never restored.
                        this.suiteDir = ((File)suite).getParent();
                        this.suiteAttributes = new Integer(((File)suite).getAttributes());
                        this.jadAttributes = new Integer(File.getFile(suite.getJADFilePath()).getAttributes());
                    } catch (Throwable e) {
                        this.suiteDir = null;
                        this.suiteAttributes = null;
                        this.jadAttributes = null;
                    }

                    this.installedVersion = version;
                    // 3 means an installed but unsupported version, which leads run to download an
                    // update.
                    return !JadReader.isVersionSupported(version) ? 3 : 1;
                }
            }
        }
    }

    /**
     * Order matters: alerts are dropped and the screen restored, the download and CAM client are
     * stopped, then the failure report is sent (blocking up to two seconds) before the listener
     * hears code 4. If both alerts exist, the second restoreScreen finds previousScreen cleared
     * and shows the blank form.
     */
    private void cancel() {
        this.stoppedByUser = true;
        this.resultCode = 4;
        this.cancelled = true;
        if (this.errorAlert != null) {
            this.errorAlert = null;
            this.restoreScreen();
        }

        if (this.progressAlert != null) {
            this.progressAlert = null;
            this.restoreScreen();
        }

        if (this.downloader != null) {
            this.downloader.cancel();
            this.downloader = null;
        }

        this.jad = null;
        if (this.camClient != null) {
            this.camClient.close();
            this.camClient = null;
        }

        this.reportFailure();
        this.resultListener.onValue(this.resultCode);
    }

    public final void run() {
        // A cancel that arrives before the worker thread starts makes this a no-op.
        if (!this.cancelled) {
            this.suiteState = this.checkInstalledSuite();
            if (this.suiteState == -1) {
                // -1 means the registry or JAD could not be read.
                this.fail(3);
            } else if (this.suiteState == 1) {
                this.launch(1, false, false);
            } else if (this.background) {
                // Code 7 tells the listener an install is needed but cannot proceed without a
                // visible display.
                this.resultListener.onValue(7);
            } else {
                this.showAlert(this.getProgressAlert());
                this.downloader = new Downloader(this);
                Downloader jadDownloader = this.downloader;
                // The JAD fetch runs on another thread, so run returns while the progress alert is
                // shown; onJadLoaded or onStatus continue the flow.
                String jadUrl = this.appendDeviceParams("http://update.push.nokia.com/dist/jad");
                (new Thread(new JadDownloadTask(jadDownloader, jadUrl))).start();
            }
        }
    }

    /**
     * The result passed on success distinguishes the callers: 1 for an already installed suite, 2
     * after an install or a requested launch.
     */
    private void launch(int result, boolean quick, boolean viaRequest) {
        if (this.launchNotifications(this.midletId, quick, viaRequest)) {
            this.resultListener.onValue(result);
        } else {
            this.fail(3);
        }

    }

    /**
     * Code 110008 (error code 8 with no HTTP status, per the mapping in onStatus) is not reported.
     * In the foreground the message depends on the code: 5 (HTTP 404) uses text 5, 8 (no space)
     * text 4, anything else text 1.
     */
    private void fail(int code) {
        this.resultCode = code;
        if (code != 110008) {
            this.reportFailure();
        }

        if (!this.background) {
            if (this.resultCode == 5) {
                this.showError(Texts.get(5));
            } else if (this.resultCode == 8) {
                this.showError(Texts.get(4));
            } else {
                this.showError(Texts.get(1));
            }
        } else {
            // In the background no alert can be dismissed, so the listener is told directly and
            // all resources are released.
            this.resultListener.onValue(this.resultCode);
            this.release(true);
        }

    }

    /**
     * Created lazily and cached, so repeated calls share one alert.
     */
    private Alert getProgressAlert() {
        if (this.progressAlert == null) {
            this.progressAlert = new Alert((String)null, Texts.get(3), null, (AlertType)null);
            // -2 is Alert.FOREVER, so the alert stays until a command or a screen change removes
            // it.
            this.progressAlert.setTimeout(-2);
            this.progressAlert.addCommand(this.cancelCommand);
            this.progressAlert.setCommandListener(this);
            // Starts as an indefinite, continuously running gauge; updateProgress later turns it
            // into a definite one sized in kilobytes.
            Gauge gauge = new Gauge((String)null, false, -1, 2);
            this.progressAlert.setIndicator(gauge);
        }

        return this.progressAlert;
    }

    private void startLoaderTask() {
        (new Thread(new LoaderTask(this))).start();
    }

    /**
     * The client is closed but the field is kept, unlike release(true), which also clears it.
     */
    private void closeNotifier() {
        if (this.camClient != null) {
            this.camClient.close();
        }

    }

    /**
     * Three events are handled: Notifications installed or updated, Notifications launched, and
     * this application launched or brought to the foreground; all others are ignored. Names and
     * vendors are compared case-insensitively.
     */
    public final void onNotification(String event, ClientInfo client) {
        AppDescriptor descriptor = AppDescriptor.find(this.midlet);
        if (client.name.equalsIgnoreCase("Notifications") && client.vendor.equalsIgnoreCase("Nokia") && (event.equalsIgnoreCase("Installed") || event.equalsIgnoreCase("Updated"))) {
            // release(false) keeps the CAM client and its subscription open, and notifierUpdated
            // stops resume from starting another loader task.
            this.release(false);
            this.notifierUpdated = true;
        } else if (client.name.equalsIgnoreCase("Notifications") && client.vendor.equalsIgnoreCase("Nokia") && event.equalsIgnoreCase("Launched")) {
            // A launch of Notifications is acted on only while this application's display is
            // active.
            if (!LCDUIUtils.isDisplayActive(this.display)) {
                return;
            }

            this.closeNotifier();
            this.startLoaderTask();
        } else if (client.name.equalsIgnoreCase(descriptor.getName()) && client.vendor.equalsIgnoreCase(descriptor.getVendor()) && (event.equalsIgnoreCase("Launched") || event.equalsIgnoreCase("SwitchedToForeground"))) {
            this.closeNotifier();
            this.startLoaderTask();
        }

    }

    /**
     * Validates the JAD version and free space, then either hands the update to the platform or
     * starts the JAR download. Example: jarSize 100000 and extraSize 5000 with suiteState 2
     * require more than 205000 bytes free in the first check and 105000 in the second.
     */
    public final void onJadLoaded(JADFile jadFile, int extraSize) {
        this.jad = jadFile;
        String version = jadFile.getProperty("MIDlet-Version");
        if (version != null && JadReader.isVersionSupported(version)) {
            String jarSizeText = jadFile.getProperty("MIDlet-Jar-Size");
            // parseInt is outside the try below, so a missing or non-numeric MIDlet-Jar-Size is
            // not turned into fail(3) here.
            int jarSize = Integer.parseInt(jarSizeText);

            try {
                if (this.suiteState == 2 && lacksSpace((jarSize << 1) + extraSize)) {
                    this.fail(8);
                    return;
                }

                if (lacksSpace(jarSize + extraSize)) {
                    this.fail(8);
                    return;
                }

                // The platform route is used only when a suite already exists (state other than 2)
                // and it is protected or the server asks for it.
                if (this.suiteState != 2 && (protectedSuite || this.usePlatformRequest())) {
                    // Hand the update over to the platform and remember how to restart afterwards.
                    try {
                        int[] codes = new int[]{1, 3, 12};
                        AppDescriptor descriptor = AppDescriptor.find(this.midlet);
                        String name = descriptor.getName();
                        String vendor = descriptor.getVendor();
                        RecordEntry request = new RecordEntry(codes, System.currentTimeMillis(), name, vendor, this.backgroundCapable);

                        try {
                            DataDirectories.ensureDirectories();
                            // The restart request is written before the platform request so it
                            // exists if the platform stops this MIDlet; a write failure is ignored
                            // and the request still goes ahead.
                            FileUtil.writeAtomically(request, FileUtil.lastPath + "restart_req.dat");
                        } catch (Throwable e) {
                        }

                        // Only background-capable suites subscribe for CAM events; onNotification
                        // then reacts to install and launch events.
                        if (this.backgroundCapable) {
                            this.camClient = CamServiceClient.create();
                            this.camClient.subscribe(this);
                        }

                        this.midlet.platformRequest(this.appendDeviceParams("http://update.push.nokia.com/dist/jad"));
                        // The method returns here with no JAR download; control resumes through
                        // onNotification or resume.
                        this.display.setCurrent(new CanvasView(this));
                        return;
                    } catch (ConnectionNotFoundException e) {
                        this.failReason = "ConnectionNotFoundException :" + e;
                        this.reportFailure();
                        // The rethrown exception is caught by the outer handler, which overwrites
                        // failReason and calls fail(3); reportFailure has already run, so its flag
                        // prevents a second report.
                        throw e;
                    } catch (Exception e) {
                        this.failReason = "Exception :" + e;
                        this.reportFailure();
                        throw e;
                    }
                }

                // usePlatformRequest sets code 3 through fail(3) on an IOException, and that
                // failure must not be followed by a JAR download.
                if (this.resultCode == 3) {
                    return;
                }

                // Integer division: a 1500-byte JAR shows as 1 KB.
                this.jarSizeKb = jarSize / 1024;
                this.updateProgress(0, this.jarSizeKb);
                Downloader jarDownloader = this.downloader;
                String jarUrl = this.appendDeviceParams("http://update.push.nokia.com/dist/jar");
                (new Thread(new JarDownloadTask(jarDownloader, jarUrl))).start();
            } catch (Exception e) {
                this.failReason = "Exception :" + e;
                this.fail(3);
                return;
            }
        } else {
            this.failReason = "checkVersion failed";
            this.fail(3);
        }

    }

    /**
     * Returns true only when the server body, trimmed, is exactly "true"; the query is made only
     * when microedition.platform is set. An IOException calls fail(3) and returns false, which
     * onJadLoaded detects through resultCode.
     */
    private boolean usePlatformRequest() {
        boolean result = false;

        try {
            if (System.getProperty("microedition.platform") != null) {
                byte[] response = this.downloader.download(this.appendDeviceParams("http://update.push.nokia.com/dist/use_platform_request.php"));
                if ("true".compareTo((new String(response)).trim()) == 0) {
                    result = true;
                }
            }

            return result;
        } catch (IOException e) {
            this.fail(3);
            return result;
        }
    }

    /**
     * Checks the first of two fixed directories that exists. Free space equal to the requirement
     * counts as lacking. If the first directory cannot be opened or is absent, the second is
     * tried; if that also fails, an IOException is thrown.
     */
    private static boolean lacksSpace(int requiredSize) throws IOException {
        FileConnection connection = null;
        boolean lacking = false;
        boolean found = false;
        String dirUrl = "file:///C:/predefjava/predefcollections";

        while(!found) {
            try {
                connection = (FileConnection)Connector.open(dirUrl);
                if (connection.exists()) {
                    found = true;
                    if (connection.availableSize() <= requiredSize) {
                        lacking = true;
                    }
                } else {
                    throw new IOException("Install directory not available");
                }
            } catch (Throwable e) {
                found = false;
                lacking = false;
                if (ListCursor.equalsObj("file:///C:/predefjava/predefappsgames", dirUrl)) {
                    throw new IOException("Install directory not available");
                }

                dirUrl = "file:///C:/predefjava/predefappsgames";
                continue;
            } finally {
                // Each opened connection is closed on every pass, including the one that ends the
                // loop.
                FileUtil.closeQuietly(connection);
            }
        }

        return lacking;
    }

    /**
     * The maximum is set before the value so the new value is not clamped against the old range;
     * with no progress alert nothing happens.
     */
    private void updateProgress(int value, int max) {
        if (this.progressAlert != null) {
            String[] args = new String[]{Integer.toString(value), Integer.toString(max)};
            this.progressAlert.setString(Texts.format(0, args));
            Gauge indicator = this.progressAlert.getIndicator();
            indicator.setMaxValue(max);
            indicator.setValue(value);
        }

    }

    /**
     * Called with the downloaded JAR. For an existing suite, it stops a running service session,
     * waits, and uninstalls through CAM, falling back to the JMS installer. It then picks an
     * install directory, installs, restores saved attributes, reports success and launches with
     * result 2. Every exception ends in fail(3) with its type recorded in failReason.
     */
    public final void onJarLoaded(JARFile jarFile) {
        this.updateProgress(this.jarSizeKb, this.jarSizeKb);

        try {
            if (this.suiteState != 2) {
                boolean connected = true;
                String camError = null;

                DefaultIo session = null;
                try {
                    try {
                        session = Utils.connectDefault();
                        // connectDefault throws this undeclared; this dead throw lets it be caught here.
                        if (false) throw (ReasonException) null;
                    } catch (ReasonException e) {
                        // Reason 10 is treated as no running service, so nothing needs shutting
                        // down; any other reason aborts the install.
                        if (e.getReason() != 10) {
                            throw e;
                        }
                        connected = false;
                    }

                    if (connected) {
                        session.shutdown();
                    }
                } finally {
                    if (session != null) {
                        session.close();
                    }

                }

                if (connected) {
                    // Gives the shut-down service time to stop before the uninstall.
                    this.pause(3000L);
                }

                // A cancel during the wait stops here, before anything is uninstalled; after this
                // point installing blocks the cancel command.
                if (this.cancelled) {
                    return;
                }

                this.installing = true;
                boolean uninstalled = false;

                try {
                    // uninstallViaCam returns true unless it throws, so the JMS fallback runs only
                    // after a CAM exception, whose text goes into the failure message.
                    uninstalled = this.uninstallViaCam();
                } catch (Exception e) {
                    camError = e.toString();
                }

                if (!uninstalled) {
                    uninstalled = Installer.getInstaller().uninstall(this.midletId);
                }

                if (!uninstalled) {
                    throw new IOException("Both CAM and JMS uninstall failed, CAM exception= " + camError);
                }

                this.pause(3000L);
            }

            String suiteDirUrl = FileUtil.toFileUrl(this.suiteDir);
            // The old suite's directory is preferred, then the two fixed directories in order;
            // each must accept a probe file.
            boolean ready = this.suiteDir != null && this.prepareInstallDir(suiteDirUrl);
            ready = ready || this.prepareInstallDir("file:///C:/predefjava/predefcollections");
            ready = ready || this.prepareInstallDir("file:///C:/predefjava/predefappsgames");
            if (!ready) {
                throw new IOException("Install directory not available");
            }

            Installer installer = Installer.getInstaller();
            this.installing = true;
            MIDletSuite suite;
            (suite = installer.install(FileUtil.stripScheme(this.installDir, true), this.jad, jarFile, false)).install(3);
            this.midletId = suite.getMIDletId();
            // The old suite's attributes are reapplied to the new suite, and the old JAD
            // attributes to the new JAD file, when they were captured.
            restoreAttributes(this.suiteAttributes, suite);
            Integer savedJadAttributes = this.jadAttributes;
            String jadPath = suite.getJADFilePath();
            if (savedJadAttributes != null) {
                restoreAttributes(savedJadAttributes, File.getFile(jadPath));
            }

            this.reportSuccess();
            this.launch(2, true, false);
        } catch (InstallerException e) {
            this.failReason = "Installation : " + e;
            this.fail(3);
        } catch (IOException e) {
            this.failReason = "IOException : " + e;
            this.fail(3);
        } catch (IllegalArgumentException e) {
            this.failReason = "IllegalArgumentException : " + e;
            this.fail(3);
        } catch (ReasonException e) {
            this.failReason = "MbException : " + e;
            this.fail(3);
        } catch (Exception e) {
            this.failReason = "Exception : " + e;
            this.fail(3);
        }

    }

    /**
     * Accepts a directory only if it exists and a probe file can be written there; any exception
     * returns false with installDir left null.
     */
    private boolean prepareInstallDir(String dirUrl) {
        FileConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        this.installDir = null;

        try {
            connection = (FileConnection)Connector.open(dirUrl);
            if (!connection.exists()) {
                return false;
            }

            int attempt = 0;

            // Probe the directory by writing and deleting a temporary file.
            while(true) {
                // The time plus the attempt counter is summed before concatenation: at time 1000
                // the names are 1000_installer.tmp, then 1001_installer.tmp if the first write
                // fails within the same millisecond.
                String probePath = FileUtil.joinPath(dirUrl, System.currentTimeMillis() + attempt++ + "_installer.tmp");
                if (FileUtil.writeFile(probePath, "installer".getBytes())) {
                    FileUtil.deleteFile(probePath);
                    this.installDir = dirUrl;
                    return true;
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            FileUtil.closeQuietly(in);
            FileUtil.closeQuietly(out);
            FileUtil.closeQuietly(connection);
        }
    }

    /**
     * Probes whether the Notifications service can be reached and closes the handle straight away;
     * only reachability matters. Reason 10 means not reachable and yields false; other failures
     * are rethrown unchecked.
     */
    private boolean connectToService(boolean quick) {
        try {
            JidIo handle = null;

            boolean connected;
            try {
                boolean autoStart = false;
                String autoStartValue = this.midlet.getAppProperty("Nokia-MIDlet-auto-start");
                autoStart = autoStart || ListCursor.equalsObj(autoStartValue, "yes");
                autoStart = autoStart || ListCursor.equalsObj(autoStartValue, "once");
                // The longest arguments (60000, 10000) apply to an auto-started background run,
                // quick launches use (3000, 1000), and all others (10000, 1000).
                if (autoStart && this.backgroundCapable && this.background) {
                    handle = (JidIo)Utils.connectWithRetry(60000L, 10000L);
                } else if (quick) {
                    handle = (JidIo)Utils.connectWithRetry(3000L, 1000L);
                } else {
                    handle = (JidIo)Utils.connectWithRetry(10000L, 1000L);
                }
                // connectWithRetry throws this undeclared; this dead throw lets it be caught here.
                if (false) throw (ReasonException) null;
            } catch (ReasonException e) {
                if (e.getReason() == 10) {
                    connected = false;
                    return connected;
                }

                throw e;
            } finally {
                if (handle != null) {
                    handle.close();
                }

            }

            connected = true;
            return connected;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * If the service already answers, resources are released and true is returned. Otherwise
     * Notifications is started in background mode: through CAM or a localapp URL when viaRequest
     * is set, through the JMS Launcher otherwise. Any exception sets failReason and returns false,
     * which launch turns into fail(3).
     */
    private boolean launchNotifications(int id, boolean quick, boolean viaRequest) {
        try {
            if (this.connectToService(quick)) {
                this.release(true);
                return true;
            } else {
                String name = null;
                String vendor = null;
                // Restart name and vendor are passed only when this suite cannot run in the
                // background, so Notifications can restart it later.
                if (!this.backgroundCapable) {
                    AppDescriptor descriptor = AppDescriptor.find(this.midlet);
                    name = descriptor.getName();
                    vendor = descriptor.getVendor();
                }

                // A background-capable suite in the foreground gives up the display, replacing a
                // non-Canvas screen with a MainCanvas first, before Notifications starts.
                if (this.backgroundCapable && !this.background) {
                    this.restoreScreen();
                    this.release(true);
                    Display currentDisplay = this.display;
                    Displayable current = currentDisplay.getCurrent();
                    if (current != null && !(current instanceof Canvas)) {
                        currentDisplay.setCurrent(new MainCanvas());
                    }

                    LCDUIUtils.setCurrent(currentDisplay, null, null);
                }

                if (viaRequest) {
                    if (this.backgroundCapable) {
                        CamServiceClient client;
                        // A subscribed client is borrowed and left open; a client created here is
                        // closed in the finally block.
                        if (this.camClient != null) {
                            client = this.camClient;
                        } else {
                            client = CamServiceClient.create();
                        }

                        try {
                            ClientInfo target = ClientInfo.build("Notifications", "Nokia");
                            client.launch(target);
                        } finally {
                            if (this.camClient == null) {
                                client.close();
                            }

                        }
                    } else {
                        String launchUrl = "localapp://jam/launch?midlet-name=Notifications;midlet-vendor=Nokia;com.nokia.notifications.LaunchMode=bg;com.nokia.notifications.restart_vendor=" + vendor + ";com.nokia.notifications.restart_name=" + name;
                        this.midlet.platformRequest(launchUrl);
                    }
                } else {
                    Hashtable properties = new Hashtable();
                    properties.put("com.nokia.notifications.LaunchMode", "bg");
                    if (name != null && vendor != null) {
                        properties.put("com.nokia.notifications.restart_vendor", vendor);
                        properties.put("com.nokia.notifications.restart_name", name);
                    }

                    Launcher.getLauncher().launchMIDlet(id, properties, null);
                }

                this.pause(3000L);
                // After the wait, the blank form is set without waiting for the foreground, and
                // the method waits again.
                if (this.backgroundCapable && !this.background) {
                    try {
                        LCDUIUtils.setCurrentNoWaitForForeground(this.display, this.blankForm);
                    } catch (Exception e) {
                    }

                    this.pause(3000L);
                }

                return true;
            }
        } catch (Exception e) {
            if (this.backgroundCapable && !this.background) {
                this.pause(3000L);

                try {
                    LCDUIUtils.setCurrentNoWaitForForeground(this.display, this.blankForm);
                } catch (Exception ignored) {
                }

                this.pause(3000L);
            }

            this.failReason = "Launch failed: " + e;
            return false;
        }
    }

    /**
     * Waits on this object's monitor, so a notify on this object ends the wait early; an interrupt
     * is swallowed.
     */
    private void pause(long millis) {
        synchronized(this) {
            try {
                this.wait(3000L);
            } catch (InterruptedException e) {
            }

        }
    }

    /**
     * Uses the subscribed CAM client if there is one, otherwise a temporary one that is closed
     * afterward. Failures surface only as exceptions, so true means the request was sent without
     * error.
     */
    private boolean uninstallViaCam() {
        CamServiceClient client;
        if (this.camClient != null) {
            client = this.camClient;
        } else {
            client = CamServiceClient.create();
        }

        try {
            ClientInfo target = ClientInfo.build("Notifications", "Nokia");
            client.uninstall(target);
        } finally {
            if (this.camClient == null) {
                client.close();
            }

        }

        return true;
    }

    /**
     * Progress is scaled against the JAR size in kilobytes set by onJadLoaded.
     */
    public final void onProgress(int value) {
        this.updateProgress(value, this.jarSizeKb);
    }

    /**
     * Ends a failed download. A user stop suppresses the error, since cancel already reported it.
     * Examples: HTTP 500 gives 100500; no HTTP status with error 8 gives 110008; both -1 give
     * 100000.
     */
    public final void onStatus(int httpStatus, int errorCode) {
        this.downloader = null;
        this.jad = null;
        if (!this.stoppedByUser) {
            if (httpStatus == 404) {
                this.fail(5);
            } else {
                // HTTP errors map to 100000 + status, other errors to 110000 + code.
                int code = 100000;
                if (httpStatus != -1) {
                    code += httpStatus;
                } else if (errorCode != -1) {
                    code += 10000 + errorCode;
                }

                this.fail(code);
            }
        }

    }

    /**
     * Cancel is honored only before onJarLoaded starts the install. DISMISS_COMMAND arrives from
     * the error alert, which has no commands of its own.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.cancelCommand) {
            if (!this.installing) {
                this.stoppedByUser = true;
                this.cancel();
            }

        } else if (command == Alert.DISMISS_COMMAND) {
            this.restoreScreen();
            this.resultListener.onValue(this.resultCode);
            this.release(true);
        }
    }

    private void showAlert(Alert alert) {
        // The blank form becomes current once the alert is dismissed.
        this.display.setCurrent(alert, this.blankForm);
    }

    private void showError(String message) {
        this.errorAlert = new Alert((String)null, message, null, AlertType.ERROR);
        this.errorAlert.setTimeout(-2);
        this.errorAlert.setCommandListener(this);
        this.showAlert(this.errorAlert);
    }

    /**
     * The saved screen is shown only once; later calls fall back to the blank form.
     */
    private void restoreScreen() {
        if (this.previousScreen != null) {
            this.display.setCurrent(this.previousScreen);
            this.previousScreen = null;
        } else {
            this.display.setCurrent(this.blankForm);
        }

    }

    /**
     * Lists files matching the pattern and keeps the last one whose name starts with napi_ALL or
     * Notifications; a missing directory or any error gives null.
     */
    private static String findJad(String dirPath, String pattern) {
        String path = null;

        try {
            File[] files;
            if ((files = File.getFile(dirPath).listContents(true, pattern)) != null) {
                File[] candidates = files;

                for(int index = 0; index < candidates.length; ++index) {
                    File candidate = candidates[index];
                    String name;
                    if ((name = candidate.getName()).startsWith("napi_ALL") || name.startsWith("Notifications")) {
                        path = candidate.getPath();
                    }
                }
            }
        } catch (Exception e) {
        }

        return path;
    }

    private static void restoreAttributes(Integer attributes, File file) {
        if (attributes != null) {
            int value = attributes.intValue();
            file.setAttributes(value);
        }

    }

    /**
     * Detaches the gauge, listeners and command so the alerts no longer call back into this
     * object. With closeClient false the CAM subscription stays open for later notifications.
     */
    private void release(boolean closeClient) {
        this.jad = null;
        if (this.progressAlert != null) {
            this.progressAlert.setIndicator((Gauge)null);
            this.progressAlert.setCommandListener((CommandListener)null);
            this.progressAlert.removeCommand(this.cancelCommand);
            this.progressAlert = null;
        }

        if (this.errorAlert != null) {
            this.errorAlert.setCommandListener((CommandListener)null);
            this.errorAlert = null;
        }

        this.downloader = null;
        if (closeClient && this.camClient != null) {
            this.camClient.close();
            this.camClient = null;
        }

    }

    private String appendDeviceParams(String url) {
        // Only the platform property is URL-encoded; rmCode and the network code are appended as
        // they are.
        return url + "?platform=" + CommonUtil.urlEncode(System.getProperty("microedition.platform")) + "&RMCODE=" + this.rmCode + "&mcc=" + CommonUtil.getMobileNetworkCode();
    }

    /**
     * Sends at most one failure report per binding. The HTTP ping runs on its own thread while
     * this one waits up to two seconds; wait releases the monitor, so the nested synchronized
     * block only re-enters the lock already held.
     */
    private synchronized void reportFailure() {
        if (!this.failureReported) {
            this.failureReported = true;
            Runnable pinger = new HttpPinger(this.buildReportUrl("http://update.push.nokia.com/dist/report_status.php", false));
            synchronized(this) {
                try {
                    (new Thread(pinger)).start();
                    this.wait(2000L);
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Same pattern as reportFailure, with its own flag, so one success and one failure report can
     * both be sent.
     */
    private synchronized void reportSuccess() {
        if (!this.successReported) {
            this.successReported = true;
            Runnable pinger = new HttpPinger(this.buildReportUrl("http://update.push.nokia.com/dist/report_status.php", true));
            synchronized(this) {
                try {
                    (new Thread(pinger)).start();
                    this.wait(2000L);
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Collects the whole installer state into one query string; the requested version and report
     * format version are fixed values.
     */
    private synchronized String buildReportUrl(String baseUrl, boolean success) {
        return baseUrl + "?platform=" + CommonUtil.urlEncode(CommonUtil.getPlatform()) + "&RMCODE=" + this.rmCode + "&uniqueIdentifier=" + this.getUniqueId() + "&applicationName=" + CommonUtil.urlEncode(this.midlet.getAppProperty("MIDlet-Name")) + "&applicationVersion=" + CommonUtil.urlEncode(this.midlet.getAppProperty("MIDlet-Version")) + "&reportType=" + (success ? "success" : "fail") + "&jmsInstallationStatus=" + this.jmsStatus + "&origInstallStatus=" + this.suiteState + "&installedVersion=" + this.installedVersion + "&requestedVersion=" + "1.3.12&" + "downloadStoppedByUser=" + this.stoppedByUser + "&apinstallResult=" + this.resultCode + "&failReason=" + CommonUtil.urlEncode(this.failReason) + "&mcc=" + CommonUtil.getMobileNetworkCode() + "&reportStatusVersion=" + "1.0";
    }

    // Hash of the IMEI and a salt, computed once.
    private String getUniqueId() {
        // If signatures are unsupported or hashing fails, uniqueId stays null, the hash is
        // attempted again on the next call, and the report carries "null".
        if (this.uniqueId == null) {
            String seed = System.getProperty("com.nokia.mid.imei") + "REPLACE_WITH_SALT";
            byte[] digest = null;
            if (CommonUtil.isSignatureSupported()) {
                try {
                    digest = CommonUtil.sha1(seed.getBytes());
                } catch (NoSuchAlgorithmException e) {
                } catch (DigestException e) {
                }
            }

            if (digest != null) {
                this.uniqueId = encode(digest);
            }
        }

        return this.uniqueId;
    }

    /**
     * Wraps the encoder's checked IOException in an unchecked exception so callers need no
     * handler.
     */
    private static String encode(byte[] data) {
        try {
            return Base64Encoder.encode(data);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * The static accessors below let other classes reach this instance's private state and steps.
     */
    static boolean isResumed(NotificationInstaller installer) {
        return installer.resumed;
    }

    /**
     * Marks the installer resumed and starts a loader task, except for a background-capable suite
     * whose notifier has already reported Installed or Updated.
     */
    static void resume(NotificationInstaller installer) {
        installer.resumed = true;
        if (!installer.backgroundCapable) {
            installer.startLoaderTask();
        } else if (!installer.notifierUpdated) {
            installer.closeNotifier();
            installer.startLoaderTask();
        }

    }

    /**
     * Blocks the cancel command from this point; it always returns true.
     */
    static boolean markInstalling(NotificationInstaller installer) {
        installer.installing = true;
        return true;
    }

    static Alert getProgressAlertOf(NotificationInstaller installer) {
        return installer.getProgressAlert();
    }

    static void showAlertOf(NotificationInstaller installer, Alert alert) {
        installer.showAlert(alert);
    }

    /**
     * True only when a JAD URL is known and the JAD it loads has a supported version.
     */
    static boolean hasPendingInstall() {
        boolean pending = false;
        if (JadReader.jadUrl != null) {
            String version = JadReader.loadJad(JadReader.jadUrl);
            if (version != null && JadReader.isVersionSupported(version)) {
                pending = true;
            }
        }

        return pending;
    }

    static void launchNotifierOf(NotificationInstaller installer) {
        installer.launch(2, false, true);
    }

    static void cancelOf(NotificationInstaller installer) {
        installer.cancel();
    }

    static void failOf(NotificationInstaller installer) {
        installer.fail(3);
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as it is;
        // the RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
