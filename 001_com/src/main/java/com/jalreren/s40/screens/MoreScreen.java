/*
 * Builds the settings menu as a vertical list of rows and routes taps on them: most rows close
 * this screen and open another, two open localized links, and one starts account deactivation.
 * Deactivation runs from a confirm dialog handled in commandAction, to DeactivateThread calling
 * sendDeactivateAccount, to a DeactivationResultTask queued through runSerially that calls
 * showDeactivationResult. That step then shows an error dialog closed by ErrorDismissListener or a
 * success dialog whose DeactivationCallback ends the session. errorTitle and errorMessage carry
 * the outcome from the background call to the result step, and close() sets the finished flag that
 * canDismiss reports.
 */
package com.jalreren.s40.screens;

import com.ui.listeners.ActionListener;
import com.ui.screen.ActionEvent;
import com.ui.screen.ScreenManager;
import com.b.a.textfield.BaseWidget;
import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.b.a.textfield.ScreenCanvas;
import com.b.a.textfield.Style;
import com.jalreren.s40.Viber;
import com.jalreren.s40.api.ViberApiImpl;
import com.jalreren.s40.viberapi.GeneralInfoHelper;
import com.jalreren.s40.api.StorageException;
import com.jalreren.s40.api.ViberApi;
import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.bubble.CategoryBarManager;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.bubble.IconSet;
import com.jalreren.s40.bubble.ScreenLifecycle;
import com.jalreren.s40.bubble.SeparatorLine;
import com.jalreren.s40.chatlist.MainScreenView;
import com.jalreren.s40.contact.picker.ContactScreen;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.Settings;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Serves as action listener of its rows (onAction), command listener of the deactivate dialog
 * (commandAction) and a ScreenLifecycle that reports through canDismiss whether it has been
 * closed.
 */
public final class MoreScreen extends ScreenCanvas implements ActionListener, ScreenLifecycle, CommandListener {
    private SettingsItem optionsItem,
                    analyticsItem, serversItem;
    private SettingsItem reservedItemA = null;
    private SettingsItem inviteItem,
                    reservedItemB, reservedItemC, reservedItemD,
                    privacyPolicyItem, aboutItem, deactivateItem;
    private BaseWidget shareViberItem, privacyItem;
    private Command backCommand = null;
    
    /**
     * Account API used only for the unregister call; set in the constructor and cleared by
     * close().
     */
    private ViberApi accountService;
    private int backgroundColor = 0x505050;
    private Localizer strings = AppContext.getInstance().getLocalizer();
    /**
     * Static and loaded lazily: the constructor fetches it only while it is null, and close()
     * nulls it, so each MoreScreen built after a close reloads it from AppContext.
     */
    private static IconSet resources;
    
    /**
     * Current deactivate confirmation dialog, disposed by commandAction on either of its commands.
     */
    private CommandScreen dialog;
    /**
     * Built in the constructor but added only to the deactivate dialog, never to this screen.
     */
    private Command proceedCommand = null,
                    cancelCommand = null;
    /**
     * Written by sendDeactivateAccount on the background thread and read by
     * showDeactivationResult, where a non-null errorMessage selects the error dialog.
     */
    private String errorMessage = null,
                    errorTitle = null;
    /**
     * True on full-touch devices; then no separator lines are added and rows keep their default
     * background instead of 0xF4F4F4.
     */
    private boolean simpleMode = Viber.isFullTouchDevice();
    /**
     * Guards finished, which close() writes and canDismiss reads, so the two can run on different
     * threads.
     */
    private Object lock = new Object();
    private boolean finished = false;

    /* (non-Javadoc)
     * @see com.jalreren.s40.bubble.ScreenLifecycle#canDismiss()
     */
    public boolean canDismiss() {
        // False until close() has run, then true.
        synchronized (lock) {
            return finished;
        }
    }

    public MoreScreen() {
        Logger.log("INFO", "== MoreScreen entered");
        accountService = ViberApiImpl.getInstance();
        if (resources == null) {
            resources = AppContext.getInstance().getIconSet();
        }
        ScreenManager.getInstance();
        setTitle(strings.getString("SETTINGS"));
        setTopOffset(0);

        if (!simpleMode) {
            super.getStyle().backgroundColor = 0xF4F4F4;
        }

        // Rows appear in the order they are added here, and addSpacer puts a separator after most
        // of them.
        optionsItem = new SettingsItem(this, strings.getString("OPTIONS"), resources.settingsIcon.getPath(), this);
        addGestureListener(optionsItem);
        addSpacer();

        analyticsItem = new SettingsItem(this, strings.getString("ANALYTICS_TOGGLE"), resources.settingsIcon.getPath(), this);
        addGestureListener(analyticsItem);
        addSpacer();

        // The server row exists only in debug mode; otherwise serversItem stays null.
        if (ViberSettings.getInstance().isDebugMode()) {
            serversItem = new SettingsItem(this, strings.getString("CHANGE_SERVER"), resources.aboutIcon.getPath(), this);
            addGestureListener(serversItem);
            addSpacer();
        }

        // Share and privacy rows are plain BaseWidgets in white text, each wrapped in a Container
        // with the dark grey backgroundColor, and they get no action listener here.
        shareViberItem = new ShareViberItem(strings.getString("SHARE_VIBER"));
        Style style = shareViberItem.getStyle();
        style.foregroundColor = 0xffffff;
        style = shareViberItem.getStyle();
        style.setInset(1, 1);
        Container container = new Container();
        container.setLayout(2);
        Style style2 = container.getStyle();
        style2.backgroundColor = backgroundColor;
        SeparatorLine separatorLine = new SeparatorLine();
        style = separatorLine.getStyle();
        style.setInset(1, 12);
        container.insertChild(3, shareViberItem);
        addGestureListener(container);
        addSpacer();

        inviteItem = new SettingsItem(this, strings.getString("INVITE_BY_SMS"), resources.inviteBySmsIcon.getPath(), this);
        addGestureListener(inviteItem);
        addSpacer();

        privacyItem = new PrivacyItem(strings.getString("PRIVACY"));
        style = privacyItem.getStyle();
        style.foregroundColor = 0xffffff;
        style = privacyItem.getStyle();
        style.setInset(1, 1);
        container = new Container();
        container.setLayout(2);
        style = container.getStyle();
        style.backgroundColor = backgroundColor;
        SeparatorLine line2 = new SeparatorLine();
        style = line2.getStyle();
        style.setInset(1, 12);
        container.insertChild(3, privacyItem);
        addGestureListener(container);
        addSpacer();

        privacyPolicyItem = new SettingsItem(this, strings.getString("PRIVACY_POLICY_LABEL"), resources.privacyPolicyIcon.getPath(), this);
        addGestureListener(privacyPolicyItem);
        addSpacer();

        deactivateItem = new SettingsItem(this, strings.getString("DEACTIVATE_ACCOUNT"), resources.deactivateIcon.getPath(), this);
        addGestureListener(deactivateItem);
        addSpacer();

        aboutItem = new SettingsItem(this, strings.getString("ABOUT"), resources.aboutIcon.getPath(), this);
        addGestureListener(aboutItem);

        BaseWidget versionInfoItem = new BaseWidget(strings.getString("VIBER") + " " + GeneralInfoHelper.getApplicationVersion());
        addGestureListener(versionInfoItem);

        addSpacer();
        proceedCommand = new Command(strings.getString("PROCEED"), Command.OK, 1);
        cancelCommand = new Command(strings.getString("CANCEL"), Command.CANCEL, 1);
        backCommand = new Command(strings.getString("BACK"), Command.BACK, 1);
        addCommand(backCommand);
        // With this listener set, taps on rows and the back command both arrive in onAction.
        setListener(this);
        disableCategoryBar();
    }

    /**
     * Adds a separator line only in full mode, so simple mode lists the rows with no dividers.
     */
    private void addSpacer() {
        if (!simpleMode) {
            addGestureListener(new SeparatorLine());
        }
    }

    /**
     * A non-null source is a tapped row: options, analytics, server and invite rows close this
     * screen and build the next one, privacy policy and about open localized links through
     * platformRequest, and deactivate opens a confirmation dialog. A null source is a command,
     * where only backCommand is handled, returning to MainScreenView.
     */
    public void onAction(ActionEvent actionEvent) {
        Component srcWidget = actionEvent.getSource();
        if (srcWidget != null) {
            if (srcWidget.equals(optionsItem)) {
                // close() runs before the next screen is built, so this screen is marked finished
                // and its references are dropped first.
                close();
                Logger.log("INFO", "showSettingsScreen");
                new OptionsScreen();
            } else if (srcWidget.equals(analyticsItem)) {
                close();
                Logger.log("INFO", "showAnalyticsScreen");
                new AnalyticsToggleScreen(getClass().getName());
            } else if (srcWidget.equals(serversItem)) {
                close();
                Logger.log("INFO", "showServersScreen");
                new ChangeServerScreen(getClass().getName());
            } else if(srcWidget.equals(null)) {
                if (ViberSettings.getInstance().isDebugMode()) {
                    Logger.flushLog();
                }
            }
            else if (srcWidget.equals(inviteItem)) {
                Logger.log("INFO", "showInviteBySMS");
                close();
                new ContactScreen(0x1);
            } else if (srcWidget.equals(null)) {
                Logger.log("INFO", "connectToFacebook");
                Settings settings = Settings.getInstance();
                boolean enabled = false;
                if (enabled) {
                    settings.check("http://www.messenger.example");
                }
            } else if (srcWidget.equals(null)) {
                Logger.log("INFO", "connectToTwitter");
                try {
                    Viber.getInstance().platformRequest("http://mobile.twitter.com");
                } catch (ConnectionNotFoundException e) {
                    Logger.log("INFO", "MoreScreen: connection to twitter failed");
                    e.printStackTrace();
                }
            } else {
                if (srcWidget.equals(privacyPolicyItem)) {
                    try {
                        Viber.getInstance().platformRequest(strings.getString("PRIVACY_POLICY_LINK"));
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (srcWidget.equals(deactivateItem)) {
                    // Untitled dialog with proceed and cancel; this screen is its command
                    // listener, so the choice lands in commandAction.
                    dialog = new CommandScreen(null);
                    dialog.setMessage(strings.getString("DEACTIVATE_ACCOUNT_INFO"));
                    dialog.addCommand(proceedCommand);
                    dialog.addCommand(cancelCommand);
                    dialog.setCommandListener(this);
                    dialog.setBusy(true);

                } else if ((srcWidget.equals(null)) || !srcWidget.equals(aboutItem)) {
                    
                } else {
                    try {
                        Viber.getInstance().platformRequest(strings.getString("ABOUT_LINK"));
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (actionEvent.getCommand().equals(backCommand)) {
            close();
            new MainScreenView();
        }
    }

    /**
     * Commands are matched by identity. Cancel only disposes the dialog; proceed disposes it,
     * starts DeactivateThread, hides the category bar and shows a waiting screen that
     * showDeactivationResult later dismisses. The command then goes to the superclass either way.
     */
    public void commandAction(Command com, Displayable disp) {
        if (com == cancelCommand) {
            dialog.dispose();
        } else if (com == proceedCommand) {
            dialog.dispose();
            Thread sendDeactivateAccountThread = new DeactivateThread(this);
            sendDeactivateAccountThread.start();

            CategoryBarManager.hide();
            WaitingScreen.show(strings.getString("DEACTIVATION"));
        }
        super.commandAction(com, disp);
    }

    /**
     * Drops the references to rows, commands, the dialog, strings, accountService and the static
     * resources, then marks the screen finished. Anything that still reads strings or
     * accountService, such as the deactivation steps, has to run before this.
     */
    public void close() {
        super.close();
        optionsItem = null;
        serversItem = null;
        reservedItemA = null;
        inviteItem = null;
        reservedItemB = null;
        reservedItemC = null;
        reservedItemD = null;
        privacyPolicyItem = null;
        deactivateItem = null;
        shareViberItem = null;
        privacyItem = null;
        strings = null;
        dialog = null;
        shareViberItem = null;
        privacyItem = null;
        backCommand = null;

        accountService = null;
        strings = null;
        resources = null;

        // Set last, after the references are gone, so canDismiss turns true only once close has
        // finished its work.
        synchronized (lock) {
            finished = true;
        }
    }

    /**
     * Runs on DeactivateThread. Only an IOException fills errorTitle and errorMessage with the
     * no-connectivity texts; a StorageException or any other exception is just printed, and
     * showDeactivationResult then takes the account-deactivated branch.
     */
    private void sendDeactivateAccount() {
        try {
            accountService.unregister();
        } catch (StorageException se) {
            se.printStackTrace();
        } catch (IOException ioe) {
            errorTitle = strings.getString("NO_CONNECTIVITY");
            errorMessage = strings.getString("NO_INTERNET_CONNECTION");
            ioe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block queues DeactivationResultTask whatever unregister did, so
            // showDeactivationResult follows a success and a failure alike.
            Viber.runSerially(
                new DeactivationResultTask(this),
                "sendDeactivateAccount()",
                "Unhandled Excpetion occured during run onDeactivationComplete() in callSerially thread.",
                this);
        }
    }

    /**
     * Dismisses the waiting screen, then shows either an error dialog with a single OK command
     * closed by ErrorDismissListener, or the account-deactivated dialog whose tap runs
     * DeactivationCallback.
     */
    private void showDeactivationResult() {
        WaitingScreen.dismissWaitingDialog();
        // errorMessage alone decides the branch; errorTitle is only the error dialog's title.
        if (errorMessage != null) {
            final CommandScreen screen = new CommandScreen(errorTitle);
            screen.setMessage(errorMessage);
            screen.addCommand(new Command(strings.getString("OK"), Command.OK, 1));
            screen.setCommandListener(new ErrorDismissListener(this, screen));
            screen.setBusy(true);
        } else {
            errorMessage = null;
            Viber.showDialog(null, strings.getString("ACCOUNT_DEACTIVATED"), new DeactivationCallback(this));
        }
    }

    // Accessors used by the helper classes of this screen.
    static boolean isSimpleMode(MoreScreen screen) {
        // Read by SettingsItem to pick its background.
        return screen.simpleMode;
    }

    /**
     * Static bridges let DeactivateThread and DeactivationResultTask reach the private
     * deactivation methods.
     */
    static void sendDeactivateAccount(MoreScreen screen) {
        screen.sendDeactivateAccount();
    }

    static void showDeactivationResult(MoreScreen screen) {
        screen.showDeactivationResult();
    }

    /**
     * Used by ErrorDismissListener; with errorMessage cleared, the next showDeactivationResult
     * reports an error only if a new failure sets it.
     */
    static String clearErrorMessage(MoreScreen screen, String message) {
        screen.errorMessage = null;
        return null;
    }
}
