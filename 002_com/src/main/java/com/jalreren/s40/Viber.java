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

    public Viber() {
        instance = this;
    }

    protected void destroyApp(boolean arg0) throws MIDletStateChangeException {
    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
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
}
