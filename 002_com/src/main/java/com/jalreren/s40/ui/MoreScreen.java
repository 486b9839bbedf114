/*
 * Builds a vertical settings menu of icon buttons grouped under coloured header labels, and sends
 * each press to another screen, an external platform request, or the account deactivation flow.
 * The about, settings, server and SMS items call release before building the next screen, so this
 * form drops its listeners and item references. Deactivation runs in order: a confirmation alert
 * using the commands made in initAlertComands, a worker thread that calls the API, then a callback
 * queued onto the LWUIT thread. That callback shows either an error alert or a success dialog that
 * leads to the welcome screen. errorMessage and dialogTitle carry a failure from the worker thread
 * to that callback.
 */
package com.jalreren.s40.ui;

import com.sun.lwuit.Button;
import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.animations.CommonTransitions;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.FocusListener;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;
import com.jalreren.s40.Viber;
import com.jalreren.s40.data.settings.ViberSettings;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.ui.components.Alert;
import com.jalreren.s40.ui.components.IEmptyAlertListener;
import com.jalreren.s40.ui.components.Separator;
import com.jalreren.s40.ui.components.ViberResourceManager;
import com.jalreren.s40.ui.contacts.ContactScreen;
import com.jalreren.s40.ui.mainscreen.MainScreenView;
import com.jalreren.s40.util.FacebookManager;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ViberApplicationManager;
import com.jalreren.s40.viberapi.IViberAPI;
import com.jalreren.s40.viberapi.ViberAPIFactory;
import com.jalreren.s40.viberapi.ViberIOException;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The "More" view displays configuration items of the client and the account
 * settings.
 * 
 */
public class MoreScreen extends Form implements ActionListener, CommandListener {
    /* UI elements */
    private MoreItem aboutItem;
    private MoreItem settingsItem;
    private MoreItem serversItem;
    private MoreItem sendLogsItem = null;
    private MoreItem smsItem;
    private MoreItem facebookItem;
    private MoreItem tweeterItem;
    private MoreItem emailItem;
    private MoreItem policyItem;
    private MoreItem deactivateItem;
    private Label shareLabel;
    private Label privacyLabel;

    /* UI commands */
    private Command backCmd = null;

    /**
     * Obtained in the constructor and used later from the deactivation worker thread, not the UI
     * thread.
     */
    private IViberAPI viberAPI;

    /**
     * Added to 18 in the header labels' getPreferredH, giving a fixed height of 2 + 18 = 20.
     */
    private static final int MORE_FIELD_PADDING_VERTICAL = 2;
    private static final int TOTAL_HEIGHT = 240;
    /**
     * Used for the form background and for every item while unfocused; focusLost restores it.
     */
    private static final int BG_COLOR = 0xF4F4F4;
    /**
     * Swapped in as an item's background by focusGained, giving the only visible highlight.
     */
    private static final int SELECTED_ITEM_COLOR = 0x9CC0CE;

    /**
     * Background and text colours of the two section header labels.
     */
    private static final int BORDER_COLOR = 0x868686;
    private static final int FG_COLOR = 0xFFFFFF;

    /**
     * Field initialisers run before the constructor body, so the title and every item label can
     * read strings from it.
     */
    private L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();

    /**
     * Static and shared by all instances; supplies the icon paths passed to each MoreItem.
     */
    private static ViberResourceManager resMgr = ViberApplicationManager.getInstance().getResourceManager();

    /**
     * Passed as the status text when Facebook publishing succeeds.
     */
    private static final String FACEBOOK_POST_MESSAGE = "http://www.Viber.com";
    private static final String TWITTER_URL = "http://mobile.twitter.com";

    /* UI elements */
    private Alert deactivateAlert;
    /**
     * commandAction tests these by identity, so they must be created once, before
     * deactivateAccount attaches them to an alert.
     */
    private javax.microedition.lcdui.Command commandDeactivateApprove = null;
    private javax.microedition.lcdui.Command commandDeactivateCancel = null;

    /**
     * Set only when the deactivation request throws IOException; a non-null value makes
     * onDeactivationComplete show the error alert instead of the success dialog.
     */
    private String errorMessage = null;
    private String dialogTitle = null;

    /**
     * Constructor
     */
    public MoreScreen() {
        Logger.print("== MoreScreen entered");

        // Fetched once here so the worker thread started by commandAction can reuse it.
        viberAPI = ViberAPIFactory.getViberAPI();

        // Reset virtual keyboard
        Display.getInstance().setDefaultVirtualKeyboard(null);

        // Configure the container
        setNativeTitle(resBundle.getString("SETTINGS"));
        // Items stack from top to bottom in the order addMoreItems adds them.
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        getStyle().setBgColor(BG_COLOR);

        // Order matters: initCommands must run before addCommand(backCmd), or a null command would
        // be added. initAlertComands must run before any deactivate press.
        addMoreItems();
        initAlertComands();
        initCommands();

        // Set the transition animations
        setTransitionInAnimator(CommonTransitions.createEmpty());
        setTransitionOutAnimator(CommonTransitions.createEmpty());

        addCommand(backCmd);
        // Soft-key presses such as Back reach actionPerformed with no source component.
        addCommandListener(this);
        // Shown last so the form appears fully built; callers only need to construct it.
        show();
    }

    /**
     * actionPerformed matches soft-key events against this instance with equals.
     */
    public void initCommands() {
        backCmd = new Command(resBundle.getString("BACK"), 2, 1);
    }

    /**
     * Adds the list of action fields to the container.
     */
    private void addMoreItems() {
        // config
        aboutItem = new MoreItem(this, resBundle.getString("ABOUT"), resMgr.ABOUT.getBmpPath(), this);
        addComponent(aboutItem);
        addSeparator();

        settingsItem = new MoreItem(this, resBundle.getString("SETTINGS"), resMgr.SETTINGS.getBmpPath(), this);
        addComponent(settingsItem);
        addSeparator();

        // Created only in debug mode, otherwise serversItem stays null; release checks the same
        // setting before touching it.
        if (ViberSettings.getInstance().getDebugModeEnabled()) {
            serversItem = new MoreItem(this, resBundle.getString("CHANGE_SERVER"), resMgr.ABOUT.getBmpPath(), this);
            addComponent(serversItem);
            addSeparator();
        }

        // sharing
        shareLabel = new Label(resBundle.getString("SHARE_VIBER")) {
            // A fixed preferred height of 20, so the padding and font set below do not change the
            // row height.
            public int getPreferredH() {
                return MORE_FIELD_PADDING_VERTICAL + 18;
            }
        };

        shareLabel.getStyle().setBgColor(BORDER_COLOR);
        // A transparency of 255 makes the background colour actually paint behind the text.
        shareLabel.getStyle().setBgTransparency(255);
        shareLabel.getStyle().setFgColor(FG_COLOR);
        shareLabel.getStyle().setPadding(10, 10, 5, 5);
        shareLabel.getStyle().setMargin(0, 1);
        addComponent(shareLabel);
        addSeparator();

        smsItem = new MoreItem(this, resBundle.getString("INVITE_BY_SMS"), resMgr.INVITE_BY_SMS.getBmpPath(), this);
        addComponent(smsItem);
        addSeparator();

        // account
        privacyLabel = new Label(resBundle.getString("PRIVACY")) {
            public int getPreferredH() {
                return MORE_FIELD_PADDING_VERTICAL + 18;
            }
        };

        privacyLabel.getStyle().setBgColor(BORDER_COLOR);
        privacyLabel.getStyle().setBgTransparency(255);
        privacyLabel.getStyle().setFgColor(FG_COLOR);
        // Unlike shareLabel, this header gets no padding.
        privacyLabel.getStyle().setMargin(0, 1);
        addComponent(privacyLabel);
        addSeparator();

        policyItem = new MoreItem(this, resBundle.getString("PRIVACY_POLICY_LABEL"), resMgr.PRIVACY_POLICY
                .getBmpPath(), this);
        addComponent(policyItem);
        addSeparator();

        deactivateItem = new MoreItem(this, resBundle.getString("DEACTIVATE_ACCOUNT"),
                resMgr.DEACTIVATE.getBmpPath(), this);
        addComponent(deactivateItem);
        addSeparator();
    }

    /**
     * Adds a separator between groups of fields.
     */
    private void addSeparator() {
        Separator separator = new Separator();
        addComponent(separator);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sun.lwuit.events.ActionListener#actionPerformed(com.sun.lwuit.events.ActionEvent)
     */
    public void actionPerformed(ActionEvent evt) {
        // Items fire with themselves as the component; soft-key commands arrive with a null
        // component and take the else branch.
        Component eventSrc = evt.getComponent();
        if (eventSrc != null) {
            if (eventSrc.equals(aboutItem)) {
                // release runs before the next screen is built. Afterwards every item field is
                // null, so no later event on this form matches a branch.
                release();
                showAboutScreen();
            }
            else if (eventSrc.equals(settingsItem)) {
                release();
                showSettingsScreen();
            }
            else if (eventSrc.equals(serversItem)) {
                // With debug mode off serversItem is null, equals(null) is false, and this branch
                // cannot be taken.
                release();
                showChangeServerScreen();
            }
            else if (eventSrc.equals(sendLogsItem)) {
                if (ViberSettings.getInstance().getDebugModeEnabled())
                {
                	Logger.sendLogs();
                }
            }
            else if (eventSrc.equals(smsItem)) {
                // No release here because showInviteBySMS calls it itself.
                showInviteBySMS();
            }
            else if (eventSrc.equals(facebookItem)) {
                // The Facebook and Twitter branches keep this form alive and its listeners
                // attached.
                connectToFacebook();
            }
            else if (eventSrc.equals(tweeterItem)) {
                connectToTwitter();
            }
            else if (eventSrc.equals(policyItem)) {
                // Asks the device to open the policy address from the resource bundle. If the
                // platform cannot handle it, the exception is only printed and the screen stays as
                // it is.
                try {
                    ((MIDlet) Viber.getInstance()).platformRequest(resBundle.getString("PRIVACY_POLICY_LINK"));
                }
                catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
            }
            else if (eventSrc.equals(deactivateItem)) {
                // Only shows a confirmation; the form is released later, and only on the success
                // path.
                deactivateAccount();
            }
            else if (eventSrc.equals(emailItem)) {
                // nothing to do
            }
        }
        else {
            // Soft buttons
            if (evt.getCommand().equals(backCmd)) {
                goBack();
            }
        }
    }

    /**
     * Opens the about screen.
     */
    private void showAboutScreen() {
        Logger.print("showAboutScreen");
        // The new screen object is not kept; building it is all this method does.
        new AboutScreen();
    }

    /**
     * Opens the settings screen.
     */
    private void showSettingsScreen() {
        Logger.print("showSettingsScreen");
        new SettingsScreen();
    }

    /**
     * Opens the change server screen.
     */
    private void showChangeServerScreen() {
        Logger.print("showServersScreen");
        // Passes this class's fully qualified name to the server screen.
        new ChangeServerScreen(this.getClass().getName());
    }

    /**
     * Opens the invite by SMS screen.
     */
    private void showInviteBySMS() {
        Logger.print("showInviteBySMS");
        // Released here rather than in actionPerformed, before the contact screen is built.
        release();
        new ContactScreen(1);
    }

    /**
     * Publishes a status message through Facebook, authenticating first if needed.
     */
    private void connectToFacebook() {
        Logger.print("connectToFacebook");
        FacebookManager fbManager = FacebookManager.getInstance();

        // Authentication is attempted only when not already signed in. If it fails, nothing is
        // published and no message is shown.
        boolean isAuthenticated = fbManager.isAuthenticated();

        if (!isAuthenticated) {
            isAuthenticated = fbManager.authenticate();
        }

        if (isAuthenticated) {
            fbManager.publishStatus(FACEBOOK_POST_MESSAGE);
        }
    }

    /**
     * Opens the Twitter mobile site.
     */
    private void connectToTwitter() {
        Logger.print("connectToTwitter");

        try {
            MIDlet midlet = (MIDlet) Viber.getInstance();
            // Opens the mobile Twitter site through the platform; a failure is only logged and
            // printed.
            midlet.platformRequest(TWITTER_URL);
        }
        catch (ConnectionNotFoundException e) {
            Logger.print("MoreScreen: connection to twitter failed");
            e.printStackTrace();
        }
    }

    /**
     * Shows warning dialog about account deactivation
     */
    private void deactivateAccount() {
        // Each call creates a new alert and replaces the field, so commandAction always releases
        // the most recent one.
        deactivateAlert = new Alert(null);
        deactivateAlert.setString(resBundle.getString("DEACTIVATE_ACCOUNT_INFO"));
        deactivateAlert.addCommand(commandDeactivateApprove);
        deactivateAlert.addCommand(commandDeactivateCancel);
        // Both dialog buttons come back to this form's commandAction.
        deactivateAlert.setCommandListener(this);
        deactivateAlert.show();
    }

    /**
     * Goes to the previous UI view.
     */
    private void goBack() {
        // Listeners are dropped before the main screen is built.
        release();
        new MainScreenView();
    }

    /**
     * A flat, left-aligned button with an optional icon that reports presses to the given
     * listener. It highlights itself through its own focus callbacks.
     */
    static class MoreItem extends Button implements FocusListener {
        final MoreScreen moreScreen;

        public MoreItem(MoreScreen moreScreen, String text, String imagePath, ActionListener listener) {
            this.moreScreen = moreScreen;

            setText(text);

            // A null path gives a text-only item. An unreadable image is printed and the item is
            // shown without an icon.
            if (imagePath != null)
            {
                try {
                    setIcon(Image.createImage(imagePath));
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }

            addActionListener(listener);
            // Registers itself as its own focus listener; release removes exactly this
            // registration.
            addFocusListener(this);
            setFocusable(true);

            Style style = getStyle();
            style.setBorder(Border.createEmpty());
            style.setBgColor(BG_COLOR);
            style.setFont(Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            style.setAlignment(Component.LEFT);

            // All three states get this style, so the highlight comes from focusGained and
            // focusLost rather than from separate state styles.
            setPressedStyle(style);
            setSelectedStyle(style);
            setUnselectedStyle(style);
        }

        public void focusGained(Component cmp) {
            // Changes only the current style's background; focusLost puts BG_COLOR back.
            getStyle().setBgColor(SELECTED_ITEM_COLOR);
        }

        public void focusLost(Component cmp) {
            getStyle().setBgColor(BG_COLOR);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command ,javax.microedition.lcdui.Displayable)
     */
    public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
        // Cancel closes the alert and leaves this form untouched.
        if (c == commandDeactivateCancel)
            deactivateAlert.release();

        if (c == commandDeactivateApprove) {
            deactivateAlert.release();
            // The network call runs off the UI thread so the waiting dialog can be shown and kept
            // on screen meanwhile.
            Thread deactivateThread = new Thread() {
                public void run() {
                    sendDeactivateAccount();
                }
            };
            deactivateThread.start();

            // Shown after the thread starts; onDeactivationComplete dismisses it once the queued
            // callback runs.
            WaitingScreen.showWaitingDialog(resBundle.getString("DEACTIVATION"));
        }
    }

    /**
     * Creates the commands of the deactivation dialog
     */
    public void initAlertComands() {
        // These labels come from the resource bundle; identity with these instances is what
        // commandAction checks.
        commandDeactivateApprove = new javax.microedition.lcdui.Command(resBundle.getString("DEACTIVATE"),
                javax.microedition.lcdui.Command.OK, 1);
        commandDeactivateCancel = new javax.microedition.lcdui.Command(resBundle.getString("CANCEL"),
                javax.microedition.lcdui.Command.CANCEL, 1);
    }

    /**
     * Sends deactivate information to server
     */
    final void sendDeactivateAccount() {
        try {
            // Blocking call, running on the worker thread started in commandAction.
            viberAPI.sendDeactivateRequest();
        }
        catch (ViberIOException ioe) {
            // These returns still run the finally block, so onDeactivationComplete is queued on
            // every exit path.
            ioe.printStackTrace();
            return;
        }
        catch (IOException ioe) {
            // The only branch that sets dialogTitle and errorMessage, which select the error alert
            // later.
            dialogTitle = resBundle.getString("NO_CONNECTIVITY");
            errorMessage = resBundle.getString("NO_INTERNET_CONNECTION");
            ioe.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        finally {
            // Moves the completion handling from the worker thread onto the LWUIT event thread.
            Display.getInstance().callSerially(new Runnable() {
                public void run() {
                    onDeactivationComplete();
                }
            });
        }
    }

    private void onDeactivationComplete() {
        // Dismissed first so that neither the error alert nor the success dialog opens beneath it.
        WaitingScreen.dismissWaitingDialog();

        if (this.errorMessage != null) {
            final Alert alert = new Alert(dialogTitle);
            alert.setString(this.errorMessage);
            alert.addCommand(new Command(resBundle.getString("OK"), 4, 1));
            alert.setCommandListener(new CommandListener() {
                public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
                    alert.release();
                    // Cleared on dismissal so a later deactivation attempt starts with no stale
                    // error.
                    errorMessage = null;
                }
            });
            alert.show();
        }
        else {
            errorMessage = null;
            Viber.getInstance().showInfoDialog(null, resBundle.getString("ACCOUNT_DEACTIVATED"),
                    new IEmptyAlertListener() {
                        public void onClick() {
                            // Order on confirmation: deactivate the application, drop this form's
                            // listeners, then show the welcome screen.
                            ViberApplicationManager.getInstance().deactivateApplication();
                            release();
                            new WelcomeScreen();
                        }
                    });
        }
    }

    /**
     * This method is used to prepare themselves to be disposed and ready for garbage collecting.
     */
    public void release() {
        // Call at most once. The item fields are nulled at the end, so the removals below need the
        // items still present.
        removeCommandListener(this);

        this.aboutItem.removeActionListener(this);
        this.aboutItem.removeFocusListener(this.aboutItem);
        this.settingsItem.removeActionListener(this);
        this.settingsItem.removeFocusListener(this.settingsItem);
        // Mirrors the debug check in addMoreItems, because serversItem exists only when that
        // setting was on.
        if (ViberSettings.getInstance().getDebugModeEnabled()) {
            this.serversItem.removeActionListener(this);
            this.serversItem.removeFocusListener(this.serversItem);
        }
        this.smsItem.removeActionListener(this);
        this.smsItem.removeFocusListener(this.smsItem);
        this.policyItem.removeActionListener(this);
        this.policyItem.removeFocusListener(this.policyItem);
        this.deactivateItem.removeActionListener(this);
        this.deactivateItem.removeFocusListener(this.deactivateItem);

        // Nulling the fields means any stray event after release matches no branch in
        // actionPerformed.
        aboutItem = null;
        settingsItem = null;
        serversItem = null;
        sendLogsItem = null;
        smsItem = null;
        facebookItem = null;
        tweeterItem = null;
        emailItem = null;
        policyItem = null;
        deactivateItem = null;
    }

}
