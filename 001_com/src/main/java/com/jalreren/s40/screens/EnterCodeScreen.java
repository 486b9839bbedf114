/*
 * Activation screen where the user enters a four-character access code, typed by hand or filled in
 * from an incoming SMS. The constructor lays out an instruction field, a label and editor panel
 * and a block of links, then creates an ActivationCodeReceiver that fills the editor when a code
 * arrives. AccessCodeEditor adds the Continue command when the content reaches four characters and
 * removes it when it leaves that length. Pressing Continue checks the network, starts an
 * ActivationThread that calls submitCode and shows a WaitingScreen. submitCode leaves an error
 * title and message in fields, and onActivationComplete reads them to either finish activation and
 * open DetailsScreen or show a Try Again alert.
 */
package com.jalreren.s40.screens;

import com.ui.listeners.ActionListener;
import com.ui.screen.ActionEvent;
import com.ui.screen.BitmapFactory;
import com.ui.screen.ScreenManager;
import com.b.a.textfield.ActionWidget;
import com.b.a.textfield.BaseWidget;
import com.b.a.textfield.Container;
import com.b.a.textfield.FieldBase;
import com.b.a.textfield.ScreenCanvas;
import com.b.a.textfield.Style;
import com.jalreren.s40.Viber;
import com.jalreren.s40.api.ContentException;
import com.jalreren.s40.api.ViberApiImpl;
import com.jalreren.s40.api.StorageException;
import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.sync.AddressBookSynchronizer;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.bubble.ClickablePanel;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.bubble.ScreenLifecycle;
import com.jalreren.s40.bubble.TextEditField;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.NetworkHelper;
import com.jalreren.s40.util.UpdateManager;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * Activation screen for Viber: provides user the ability to enter incoming
 * activation code and submits it for registration.
 */
public final class EnterCodeScreen
        extends ScreenCanvas
        implements ActionListener, ScreenLifecycle {
    
    /**
     * Read-only, non-focusable text fields: codeField holds the instruction text, noCodeField and
     * smsOnceDailyField sit in the links block.
     */
    private FieldBase codeField;
    private FieldBase noCodeField;
    private FieldBase smsOnceDailyField;
    private BaseWidget activationCodeLabel;
    private ActionWidget clickHereLink;
    /** Access code editor that the screen displays. */
    private TextEditField accessCodeEditor = null;
    /**
     * Holds the label and the editor; on touch devices it is a ClickablePanel, so a tap anywhere
     * in it focuses the editor, otherwise a plain Container.
     */
    private Container layout = null;
    /** Command invoked on Continue button press. */
    private Command continueCommand;
    /**
     * Matched by identity in onAction; pressing it stops SMS reception and leaves for SetupScreen.
     */
    private Command backCommand = null;
    /** Texts provider. */
    private Localizer texts = AppContext.getInstance().getLocalizer();
    /** Incoming SMS Listener. */
    private ActivationCodeReceiver codeReceiver = null;
    /** Error title and message on registration error. */
    private String errorTitle = null;
    /**
     * Written by submitCode on failure and read by onActivationComplete, where null means success;
     * it is reset after the error alert is built.
     */
    private String errorMessage = null;
    /** Lock guarding the Waiting Screen check when an activation code is received. */
    private Object lock = new Object();
    /**
     * Read once at construction; it selects the panel type and the touch or non-touch styling.
     */
    private boolean isTouchDevice = Viber.isTouchScreenDevice();
    /**
     * Monitor for released, so that close and canDismiss read and write the flag under the same
     * lock.
     */
    private Object stateLock = new Object();
    private boolean released = false;
    /** Defines if this screen is showing for first time. */
    private boolean firstShow = true;


    /**
     * Returns true only after close has run; before that the screen reports that it cannot be
     * dismissed.
     */
    public boolean canDismiss() {
        boolean isReleased;
        synchronized (stateLock) {
            isReleased = released;
        }
        return isReleased;
    }

    /**
     * Default constructor.
     */
    public EnterCodeScreen() {
        Logger.log("INFO", "\n==EnterCodeScreen entered");

        // Records app state 2 on entry; onActivationComplete moves it to 3 after a successful
        // registration.
        ViberSettings.getInstance().setAppState(2);

        setTopOffset(2);
        ScreenManager.getInstance();
        setTitle(texts.getString("VIBER_SETUP"));

        Container mainContainer = new Container(0);

        // Code field describing what user should do in the next step.
        codeField = new FieldBase(2, 50);
        codeField.clearNoCaret(false);
        codeField.setEditable(false);
        codeField.setFocusable(false);
        codeField.setText(texts.getString("ENTER_ACCESS_CODE"));

        activationCodeLabel = new BaseWidget(texts.getString("ACTIVATION_CODE_LABEL"));

        Container linksContainer = new Container();
        noCodeField = new FieldBase(2, 50);
        noCodeField.clearNoCaret(false);
        noCodeField.setEditable(false);
        noCodeField.setFocusable(false);
        noCodeField.setText(texts.getString("DO_NOT_RECIVE_ACCESS_CODE"));
        smsOnceDailyField = new FieldBase(2, 50);
        smsOnceDailyField.clearNoCaret(false);
        smsOnceDailyField.setEditable(false);
        smsOnceDailyField.setFocusable(false);
        smsOnceDailyField.setText(texts.getString("SMS_ONCE_DAILY"));
        // The link sends presses to this screen's onAction, which identifies it by event source
        // rather than by command.
        clickHereLink = new ClickHereLink(this, texts.getString("CLICK_HERE"));
        clickHereLink.setFocusable(true);
        clickHereLink.addListener(this);

        // AccessCodeEditor adds or removes the Continue command as the content length reaches or
        // leaves 4.
        accessCodeEditor = new AccessCodeEditor(this);
        linksContainer.addChild(smsOnceDailyField);
        linksContainer.addChild(noCodeField);
        linksContainer.addChild(clickHereLink);
        accessCodeEditor.setEditable(true);
        accessCodeEditor.setConstraints(5);
        // A maximum of 4 characters, which is exactly the length at which AccessCodeEditor offers
        // Continue.
        accessCodeEditor.setMaxSize(4);

        if (isTouchDevice) {
            layout = new ClickablePanel(0, new ActivationCallback(this));
        } else {
            layout = new Container(0);
        }
        // Insets scale with screen height; a 320-pixel-high screen gives 8, 0, 4 and 4.
        accessCodeEditor.getStyle().setInsets(
                ScreenUtils.getScreenHeight(this) / 40,
                0,
                ScreenUtils.getScreenHeight(this) / 80,
                ScreenUtils.getScreenHeight(this) / 80);

        layout.addChild(activationCodeLabel);
        layout.addChild(accessCodeEditor);

        mainContainer.addChild(codeField);
        mainContainer.addChild(layout);
        this.insertItem(1, mainContainer);
        this.insertItem(2, linksContainer);

        // Continue is created here but not added; AccessCodeEditor adds it once four characters
        // are present.
        continueCommand = new Command(texts.getString("CONTINUE_BUTTON"), Command.OK, 1);
        backCommand = new Command(texts.getString("BACK"), Command.BACK, 1);
        this.addCommand(backCommand);
        this.setListener(this);

        // The same style is applied to the normal, selected and pressed states, so the field looks
        // the same in all of them.
        Style codeStyle = codeField.getStyle();
        codeStyle.setBorder(BitmapFactory.createEmptyBorder());
        codeStyle.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        codeField.setSelectedStyle(codeStyle);
        codeField.setPressedStyle(codeStyle);
        codeField.setStyle(codeStyle);

        Style labelStyle = activationCodeLabel.getStyle();
        // Landscape uses a medium monospace font for the label, portrait a small one.
        if (ScreenManager.getInstance().isLandscape()) {
            labelStyle.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        } else {
            labelStyle.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        activationCodeLabel.setSelectedStyle(labelStyle);
        activationCodeLabel.setPressedStyle(labelStyle);
        activationCodeLabel.setStyle(labelStyle);

        Style noCodeStyle = noCodeField.getStyle();
        noCodeStyle.setBorder(BitmapFactory.createEmptyBorder());
        noCodeStyle.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        noCodeField.setSelectedStyle(noCodeStyle);
        noCodeField.setPressedStyle(noCodeStyle);
        noCodeField.setStyle(noCodeStyle);
        // smsOnceDailyField reuses the no-code style.
        smsOnceDailyField.setSelectedStyle(noCodeStyle);
        smsOnceDailyField.setPressedStyle(noCodeStyle);
        smsOnceDailyField.setStyle(noCodeStyle);

        Style clickHereLinkstyle = clickHereLink.getStyle();
        clickHereLinkstyle.setBorder(BitmapFactory.createEmptyBorder());
        clickHereLinkstyle.backgroundColor = -1;
        clickHereLinkstyle.foregroundColor = 0x8A2BE2;
        clickHereLinkstyle.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        clickHereLinkstyle.align = 2;

        Style clickHereLinkSelectedStyle = clickHereLink.getSelectedStyle();
        clickHereLinkSelectedStyle.backgroundColor = 0xA9A9A9;
        clickHereLinkSelectedStyle.setBorder(BitmapFactory.createEmptyBorder());
        clickHereLinkstyle.backgroundColor = -1;
        clickHereLinkstyle.foregroundColor = 0x8A2BE2;
        clickHereLinkSelectedStyle.caretColor = (byte) 100;
        clickHereLinkSelectedStyle.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Halves the padding at index 1 with integer division and applies the result at indices 1
        // and 3 of both link styles; for example, 5 becomes 2.
        final int hp = clickHereLinkstyle.getPadding(1) / 2;
        clickHereLinkstyle.setPadding(1, hp);
        clickHereLinkSelectedStyle.setPadding(1, hp);
        clickHereLinkstyle.setPadding(3, hp);
        clickHereLinkSelectedStyle.setPadding(3, hp);
        clickHereLink.setSelectedStyle(clickHereLinkSelectedStyle);
        clickHereLink.setStyle(clickHereLinkstyle);
        clickHereLink.setPressedStyle(clickHereLinkSelectedStyle);

        layout.getStyle().
                setMargin(0, labelStyle.font.getHeight(), 0, 0);

        if (isTouchDevice) {
            codeStyle.caretColor = 0;
            noCodeStyle.caretColor = 0;
            labelStyle.caretColor = 0;

            codeStyle.foregroundColor = 0xD0D0D0;
            noCodeStyle.foregroundColor = 0xD0D0D0;
            labelStyle.foregroundColor = 0xD0D0D0;
        } else {

            codeStyle.backgroundColor = -1;
            noCodeStyle.backgroundColor = -1;
            labelStyle.backgroundColor = -1;
            Style screenStyle = this.getStyle();
            screenStyle.backgroundColor = -1;

            this.root.setSelectedStyle(screenStyle);
            this.root.setStyle(screenStyle);
        }
        this.disableCategoryBar();
        // Created last, after the editor exists, because it writes received codes into that
        // editor.
        codeReceiver = new ActivationCodeReceiver(this);
    }

    /** @see ScreenCanvas#notifyActionListeners() */
    protected void notifyActionListeners() {
        super.notifyActionListeners();
        // Cleared on the first notification and never set back, so it is true only until that
        // first call.
        if (firstShow) {
            firstShow = false;
        }
    }

    public void close() {
        synchronized (stateLock) {
            // From here on, canDismiss returns true.
            released = true;
        }
        Logger.log("INFO", "== EnterCodeScreen release");
    }

    /**
     * Handle Continue button press.
     * Checks for network connectivity and sends access code for further
     * processing.
     */
    private void onContinueButtonPress() {
        Logger.log("INFO", "== EnterCodeScreen::onContinueButtonPress");
        // Starts false, so an IOException during the check shows the no-connectivity alert instead
        // of submitting the code.
        boolean isNetworkStatusOK = false;
        try {
            isNetworkStatusOK = NetworkHelper.isNetworkUsable();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (isNetworkStatusOK) {
            // submitCode runs on its own thread, and onActivationComplete later dismisses the
            // WaitingScreen shown here.
            new ActivationThread(this).start();
            WaitingScreen.show(texts.getString("ACTIVATION"));
        } else {
            CommandScreen noConnectAlert = new CommandScreen(texts.getString("NO_CONNECTIVITY"));
            noConnectAlert.setMessage(texts.getString("NO_INTERNET_CONNECTION"));
            noConnectAlert.setBusy(false);
        }
    }

    /**
     * Handle incoming access code authorization result.
     */
    private void onActivationComplete() {
        Logger.log("INFO", "== EnterCodeScreen::onActivationComplete");
        // Called from submitCode's finally block on the ActivationThread, so every outcome,
        // success or failure, dismisses the waiting dialog.
        WaitingScreen.dismissWaitingDialog();

        // A null message means submitCode caught no exception from activate.
        if (errorMessage == null) {
            // Successfull access code authorization.
            UpdateManager updateManager = AppContext.getInstance().getUpdateManager();
            // Registers the update manager with both the API and the contact manager and clears
            // its messages and contacts synced flags.
            ViberApiImpl.getInstance().addListener(updateManager);
            ContactManager.getInstance().addListener(updateManager);
            updateManager.messagesSynced = false;
            updateManager.contactsSynced = false;
            accessCodeEditor.detachEditor();
            Logger.log("INFO", "Successfull registration");
            ViberSettings.getInstance().setAppState(3);
            // The receiver may still be listening if the code was typed by hand, because it stops
            // itself only after it has filled in a code.
            if (codeReceiver != null) {
                codeReceiver.stop();
            }
            AddressBookSynchronizer.getInstance().resetFirstSync(false);
            AppContext.getInstance().onActivated();
            // DetailsScreen is created through Viber.runSerially instead of directly on the
            // activation thread.
            Viber.runSerially(
                    new OpenDetailsTask(this), "onActivationComplete()",
                    "Unhandled Excpetion occured during run new DetailsScreen() in callSerially thread.", this);
        } else {
            Logger.log("ERROR", "Registration error");

            // Show Error alert with an option to retry.
            CommandScreen errorAlert = new CommandScreen(errorTitle, errorMessage, null);
            // TryAgainListener disposes the alert when this command is chosen.
            final Command commandTryAgain = new Command(texts.getString("TRY_AGAIN"), Command.SCREEN, 1);
            errorAlert.addCommand(commandTryAgain);
            errorAlert.setCommandListener(new TryAgainListener(this, commandTryAgain, errorAlert));
            errorAlert.setBusy(true);
            // Cleared so that the next attempt is judged only by its own outcome.
            errorMessage = null;
        }
    }

    /**
     * Handle all button presses on the screen.
     */
    public void onAction(ActionEvent ev) {
        Command command = ev.getCommand();
        // Commands are compared by identity with the instances created in the constructor.
        if (backCommand == command) {
            // Stops SMS reception and marks the screen released before SetupScreen is built.
            if (codeReceiver != null) {
                codeReceiver.stop();
            }
            this.close();
            new SetupScreen();
        } else if (continueCommand == command) {
            onContinueButtonPress();
        } else if (clickHereLink == ev.getSource()) {
            // Opens the country URL from ViberApiImpl through MIDlet.platformRequest; a
            // ConnectionNotFoundException is only logged.
            try {
                ((MIDlet) Viber.getInstance()).platformRequest(ViberApiImpl.getInstance().getCountryUrl());
            } catch (ConnectionNotFoundException ex) {
                Logger.logError(ex, "EnterCodeScreen", "actionPerformed");
            }
        }
    }

    /**
     * Both hideNotify and showNotify lay the items out again after the superclass handling.
     */
    @Override
    public void hideNotify() {
        super.hideNotify();
        layoutItems();
    }

    @Override
    public void showNotify() {
        super.showNotify();
        layoutItems();
    }

    static ActionWidget getClickHereLink(EnterCodeScreen screen) {
        return screen.clickHereLink;
    }

    static Command getContinueCommand(EnterCodeScreen screen) {
        return screen.continueCommand;
    }

    static TextEditField getAccessCodeEditor(EnterCodeScreen screen) {
        return screen.accessCodeEditor;
    }

    /**
     * Runs on the ActivationThread. StorageException maps to a service-unavailable title and
     * message, ContentException to an incorrect-code title and message, and IOException to a
     * no-connectivity title and message. Any other Exception sets only the message and leaves
     * errorTitle as it was. The finally block calls onActivationComplete for success and failure
     * alike, and an Error thrown by activate still passes through it before reaching the thread.
     */
    static void submitCode(EnterCodeScreen screen) {
        EnterCodeScreen self = screen;
        try {
            ViberApiImpl contentManager = ViberApiImpl.getInstance();
            contentManager.activate(self.accessCodeEditor.getEditorContent());

        } catch (StorageException ex) {
            self.errorTitle = self.texts.getString("NO_SERVICE");
            self.errorMessage = self.texts.getString("VIBER_SERVICE_UNAVAILABLE");
            ex.printStackTrace();
        } catch (ContentException ex) {
            self.errorTitle = self.texts.getString("INCORRECT_CODE");
            self.errorMessage = self.texts.getString("ENTER_CODE_AGAIN");
            ex.printStackTrace();
        } catch (IOException ex) {
            self.errorTitle = self.texts.getString("NO_CONNECTIVITY");
            self.errorMessage = self.texts.getString("NO_INTERNET_CONNECTION");

            ex.printStackTrace();
        } catch (Exception ex) {
            self.errorMessage = self.texts.getString("INTERNAL_ERROR");
            ex.printStackTrace();
        } finally {
            self.onActivationComplete();
        }
    }

    /**
     * The SMS receiver holds this lock while it checks for and dismisses the WaitingScreen.
     */
    static Object getLock(EnterCodeScreen screen) {
        return screen.lock;
    }

    /**
     * Static entry point to the Continue handling for other classes in this package.
     */
    static void onContinue(EnterCodeScreen screen) {
        screen.onContinueButtonPress();
    }
}
