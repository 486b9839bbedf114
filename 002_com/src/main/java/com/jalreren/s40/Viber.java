package com.jalreren.s40;

import com.sun.lwuit.Display;
import com.sun.lwuit.plaf.UIManager;
import com.jalreren.s40.ui.SplashScreen;
import com.jalreren.s40.ui.components.Alert;
import com.jalreren.s40.ui.components.IEmptyAlertListener;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ViberApplicationManager;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Viber extends MIDlet {

    private static Viber instance = null;

    private boolean started = false;

    public Viber() {
        instance = this;
    }

    protected void destroyApp(boolean arg0) throws MIDletStateChangeException {
    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        if (started) {
            return;
        }
        started = true;

        // LWUIT's Display must be initialised with this MIDlet before any other Display or
        // UIManager call below is made.
        Display.init(this);
        
        ViberApplicationManager.getInstance();

        UIManager.getInstance().getLookAndFeel().setDefaultTensileDrag(false);
        Display.getInstance().setPureTouch(false);

        // Touch devices get command behavior 3 and keypad devices get 2; the third soft button is
        // enabled in both cases.
        if(isTouchScreenDevice()) {
            Display.getInstance().setCommandBehavior(3);
        } else {
            Display.getInstance().setCommandBehavior(2);
        }

        Display.getInstance().setThirdSoftButton(true);

        // The splash screen is only constructed here, so whatever it starts runs after the display
        // setup above is finished.
        new SplashScreen();
    }

    public static Viber getInstance() {
        return instance;
    }

    public static boolean isTouchScreenDevice() {
        boolean result = Display.getInstance().isTouchScreenDevice();
        Logger.print("ViberApp is touch device " + result);
        return result;
    }

    public void pushAlert(Alert alert) {
        if (alert == null) {
            return;
        }
        alert.show();
    }

    public void popAlert(Alert alert) {
        if (alert == null) {
            return;
        }

        // The alert is released only while it is the current form, so popping an alert that is not
        // on screen does nothing.
        if (alert.equals(Display.getInstance().getCurrent())) {
            alert.release();
        }
    }

    public void showInfoDialog(String title, String info, IEmptyAlertListener infoDialogListener) {
        Logger.print("showInfoDialog");
        Alert alert = new Alert(title, info, null);
        if (infoDialogListener != null)
            alert.registerEmptyAlertListener(infoDialogListener);
        alert.show();
    }

    // ---- Members the 001 part calls (its lcdui screens and UI toolkit) ----

    /** UI tasks handed to runSerially that have not finished yet. */
    private static int pendingUiTasks = 0;

    /**
     * Full touch: a touch screen and no keypad (the phone reports keyboard type "None" in the
     * system property com.nokia.keyboard.type).
     */
    public static boolean isFullTouchDevice() {
        return isTouchScreenDevice() && "None".equals(System.getProperty("com.nokia.keyboard.type"));
    }

    public static boolean isPortrait() {
        return Display.getInstance().isPortrait();
    }

    /** A display whose longer side is above 320 pixels (e.g. 240x400). */
    public static boolean isLargeScreen() {
        return Math.max(Display.getInstance().getDisplayWidth(), Display.getInstance().getDisplayHeight()) > 320;
    }

    /** Running in an emulator rather than on a phone: the platform name does not name the maker. */
    public static boolean isSimulator() {
        String platform = System.getProperty("microedition.platform");
        return platform == null || platform.indexOf("Nokia") < 0;
    }

    /**
     * Online unless the platform reports no network access or only circuit switched data; a
     * platform that reports nothing counts as online.
     */
    public static boolean isOnline() {
        int status = com.jalreren.s40.util.NetworkHelper.getNetworkStatus();
        return status != com.jalreren.s40.util.NetworkHelper.NETWORK_STATUS_NA
                && status != com.jalreren.s40.util.NetworkHelper.NETWORK_STATUS_DISABLED;
    }

    /** True while tasks handed to runSerially wait for or run on the UI thread. */
    public static synchronized boolean isBusy() {
        return pendingUiTasks > 0;
    }

    private static synchronized void countUiTask(int delta) {
        pendingUiTasks += delta;
    }

    /** Ends the session after the account was deactivated: settings, data and token are reset. */
    public static void resetSession() {
        ViberApplicationManager.getInstance().deactivateApplication();
    }

    /**
     * Runs the task on the lcdui UI thread, after pending events; an exception is logged with
     * where it happened, the given text and the owner's class, and does not reach the UI thread.
     */
    public static void runSerially(final Runnable task, final String where, final String errorText, final Object owner) {
        countUiTask(1);
        javax.microedition.lcdui.Display.getDisplay(instance).callSerially(new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    Logger.describeError(t, owner == null ? null : owner.getClass().getName(), where, errorText);
                } finally {
                    countUiTask(-1);
                }
            }
        });
    }

    /**
     * Shows an information alert over the current lcdui screen until OK; then that screen comes
     * back and the listener, if any, is told.
     */
    public static void showDialog(String title, String text, final com.jalreren.s40.bubble.TapListener listener) {
        final javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(instance);
        final javax.microedition.lcdui.Displayable previous = display.getCurrent();
        javax.microedition.lcdui.Alert alert = new javax.microedition.lcdui.Alert(title == null ? "" : title, text, null,
                javax.microedition.lcdui.AlertType.INFO);
        alert.setTimeout(javax.microedition.lcdui.Alert.FOREVER);
        alert.addCommand(new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 1));
        alert.setCommandListener(new javax.microedition.lcdui.CommandListener() {
            public void commandAction(javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable d) {
                if (previous != null) {
                    display.setCurrent(previous);
                }
                if (listener != null) {
                    listener.onTap();
                }
            }
        });
        display.setCurrent(alert);
    }

    // ---- end of the 001 members ----
}
