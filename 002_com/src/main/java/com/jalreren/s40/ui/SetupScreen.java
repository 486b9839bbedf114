/*
 * Registration form that collects a country and a phone number, confirms them in a dialog, and
 * sends a register request on a worker thread before opening the code-entry screen. Construction
 * builds the widgets, restores the last saved number and country from screen data slot 2, and then
 * asks for address book access. If no country was restored, it also looks up a default country on
 * a second thread. Form commands arrive in actionPerformed and alert commands arrive in
 * commandAction, and both lead to the verification dialog and registerPhoneNumber. curCountry,
 * isWaiting, dialogTitle and errorMessage are written on worker threads and read on the UI thread,
 * and release drops the widgets, commands and country once the form is left.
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
import com.sun.lwuit.TextArea;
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
import com.jalreren.s40.ui.components.ViberTextEdit;
import com.jalreren.s40.util.Country;
import com.jalreren.s40.util.CountryHelper;
import com.jalreren.s40.util.DataString;
import com.jalreren.s40.util.DataStringCreator;
import com.jalreren.s40.util.DataStringParser;
import com.jalreren.s40.util.ISetCountry;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ViberApplicationManager;
import com.jalreren.s40.viberapi.ViberAPIFactory;
import com.jalreren.s40.viberapi.ViberBadResponseException;
import com.jalreren.s40.viberapi.ViberCustomErrorException;
import com.jalreren.s40.viberapi.ViberIOException;

import java.io.IOException;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class SetupScreen extends Form implements ActionListener, CommandListener, FocusListener {

    /**
     * Key codes that keyPressed compares against to spot up and down presses.
     */
    private static final int KEY_UP = -1;
    private static final int KEY_DOWN = -2;
    /**
     * saveScreenData writes under these tags and getCountryCodeFromViberSettings reads under them:
     * the number plus the four parts needed to rebuild a Country.
     */
    private static final String PHONE_NUMBER_TAG = "phone_number";
    private static final String COUNTRY_KEY_TAG = "country_key";
    private static final String COUNTRY_CODE_TAG = "country_code";
    private static final String COUNTRY_RES_ID_TAG = "country_res_id";
    private static final String COUNTRY_NAME_TAG = "country_name";
    private static final int DATA_VERSION = 1;
    private static final int BACKGROUND_COLOR = 0xf4f4f4;

    
    /**
     * showVerificationNumberDialog rejects shorter content, and setMaxSize caps the edit field at
     * the maximum.
     */
    private static final int MIN_NUMBER_LENGTH = 5;
    private static final int MAX_NUMBER_LENGTH = 15;
    
    /**
     * Padding inside the country button; non-touch devices get half the vertical value, 7 / 2 = 3
     * in integer division.
     */
    private static final int COUNTRY_CODE_FIELD_PADDING_VERTICAL = 7;
    private static final int COUNTRY_CODE_FIELD_PADDING_HORIZONTAL = 5;
    
    private static final int MULTI_ROW = 2;
    private static final int MULTI_COLUMN = 50;
    
    /**
     * LWUIT commands go on the form and reach actionPerformed; the lcdui commands below go on
     * Alerts and reach commandAction, and both handlers match them by reference.
     */
    private Command commandContinue = null;
    private Command commandExit = null;
    private Command changeServerCmd = null;
    private javax.microedition.lcdui.Command commandGrantOK = null;
    private javax.microedition.lcdui.Command commandGrantDontAllow = null;
    private javax.microedition.lcdui.Command commandAccessReqOK = null;
    private javax.microedition.lcdui.Command commandNumberVerificationApprove = null;
    private javax.microedition.lcdui.Command commandNumberVerificationCancel = null;
      
    private L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();
    
    private Button enterCountryCode = null;
    private ViberTextEdit enterNumber = null;
    
    /**
     * Null until it is restored from settings, found by the lookup thread or picked in the
     * chooser; the chooser and registration both need it set.
     */
    private Country curCountry = null;
    /**
     * Set by registerPhoneNumber; a null errorMessage is what onRegistrationComplete treats as
     * success.
     */
    private String dialogTitle = null;
    private String errorMessage = null;
    /**
     * Set when access is granted before a country is known, so that getCurrentCountry calls show()
     * on this form after the waiting dialog appears.
     */
    private boolean isWaiting = false;
    private boolean updatedCountryField = false;
    /**
     * Makes the lookup and access-dialog logic in init run only once.
     */
    private boolean isPermissionsAsked = false;

    /**
     * Normal and focused backgrounds of the country button, swapped by focusGained and focusLost.
     */
    private Image countryBtnImage = null;
    private Image countryBtnImageFocus = null;
    /**
     * Most recent dialog; each show method replaces it and commandAction releases it.
     */
    private Alert alert = null;

    /**
     * initScreen must come first because restoring the saved number writes into enterNumber, which
     * is null until built; init then depends on whether restoring produced curCountry.
     */
    public SetupScreen() {
        Logger.print("\n==SetupScreen entered");
        ViberSettings.getInstance().setAppState(1);
        initScreen();
        getCountryCodeFromViberSettings();
        init();
        show();
    }

    /**
     * Puts the caret at the end of the number field, then on the first call either starts the
     * country lookup or shows the restored country; in both branches it queues the access dialog
     * if access has not been granted yet.
     */
    private void init() {

        if(enterNumber != null) {
            setFocused(enterNumber);
            enterNumber.setCaretPosition(enterNumber.getContent().length());
        }

        if(!isPermissionsAsked) {
            isPermissionsAsked = true;

            if(curCountry == null) {
                // The lookup runs off the UI thread; getCurrentCountry hands the result back
                // through callSerially.
                new Thread() {
                    public void run() {
                        getCurrentCountry();
                    }
                }.start();

                if(!ViberSettings.getInstance().isAccessGranted()) {
                    // Queued through callSerially so the dialog opens on the UI thread after the
                    // current work rather than during construction.
                    Display.getInstance().callSerially(new Runnable() {
                        public void run() {
                            showGrantAccessDialog();
                        }
                    });
                }
            }
            else {
                if(!updatedCountryField) {
                    updateCountryField();
                    updatedCountryField = true;
                }

                if(!ViberSettings.getInstance().isAccessGranted()) {
                    Display.getInstance().callSerially(new Runnable() {
                        public void run() {
                            showGrantAccessDialog();
                        }
                    });
                }
            }
        }

    }

    /**
     * Stacks the widgets vertically in order: prompt, country button, label, number field, hint.
     * The medium font on touch devices, or the small one otherwise, is shared by the prompt, the
     * button and the label.
     */
    private void initScreen() {
        Display.getInstance().setDefaultVirtualKeyboard(null);

        setNativeTitle(resBundle.getString("VIBER_SETUP"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        countryBtnImage = ViberApplicationManager.getInstance().getResourceManager().BUTTON_NORMAL.getBmp();
        countryBtnImageFocus = ViberApplicationManager.getInstance().getResourceManager().BUTTON_FOCUS.getBmp();
        
        TextArea upperText = new TextArea(resBundle.getString("ENTER_YOUR_PHONE_NUMBER"), MULTI_ROW, MULTI_COLUMN);
        upperText.setEditable(false);
        upperText.setFocusable(false);
        upperText.getStyle().setBorder(Border.createEmpty());
        upperText.getStyle().setBgTransparency(0);
        Font textFont;
        if (Viber.isTouchScreenDevice()){
            textFont = Font.createSystemFont(Font.FACE_SYSTEM,
                    Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        }else{
            textFont = Font.createSystemFont(Font.FACE_SYSTEM,
                    Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        upperText.getStyle().setFont(textFont);
        addComponent(upperText);

        enterCountryCode = new Button();

        // One Style object serves the pressed, selected and unselected states, so the image change
        // in focusGained and focusLost applies to all three.
        Style style = new Style();
        style.setBorder(Border.createEmpty());
        style.setBgImage(countryBtnImage);
        style.setFont(textFont);
        
        int verticalPadding = Viber.isTouchScreenDevice() ? COUNTRY_CODE_FIELD_PADDING_VERTICAL : COUNTRY_CODE_FIELD_PADDING_VERTICAL / 2;
        style.setPadding(verticalPadding, verticalPadding, COUNTRY_CODE_FIELD_PADDING_HORIZONTAL, COUNTRY_CODE_FIELD_PADDING_HORIZONTAL);

        enterCountryCode.setWidth(countryBtnImage.getWidth());

        enterCountryCode.setPressedStyle(style);
        enterCountryCode.setSelectedStyle(style);
        enterCountryCode.setUnselectedStyle(style);

        enterCountryCode.addActionListener(this);
        // Placeholder until updateCountryField writes "name +code".
        enterCountryCode.setText(resBundle.getString("US"));
        addComponent(enterCountryCode);

        TextArea enterNumberText = new TextArea(resBundle.getString("ENTER_NUMBER"));
        enterNumberText.getStyle().setFont(textFont);
        enterNumberText.setEditable(false);
        enterNumberText.setFocusable(false);
        enterNumberText.getStyle().setBorder(Border.createEmpty());
        enterNumberText.getStyle().setBgTransparency(0);
        addComponent(enterNumberText);

        enterNumber = new ViberTextEdit();
        enterNumber.setConstraint(5);
        enterNumber.setMaxSize(MAX_NUMBER_LENGTH);
        addComponent(enterNumber);
        
        Label withoutCCText = new Label(resBundle.getString("WITHOUT_COUNTRY_CODE"));
        withoutCCText.getStyle().setBgTransparency(0);
        withoutCCText.getStyle().setFont(Font.createSystemFont(Font.FACE_SYSTEM,
                Font.STYLE_PLAIN, Font.SIZE_SMALL));
        withoutCCText.setFocusable(false);
        addComponent(withoutCCText);
        
        // Both command sets must exist before addCommand, and they are created once because the
        // handlers compare commands by reference.
        initComands();
        initAlertComands();
        
        addCommand(commandExit);
        addCommand(commandContinue);

        // The change-server command is shown only in debug mode; acceptNumber adds or drops it
        // when the mode is toggled.
        if (ViberSettings.getInstance().getDebugModeEnabled()) {
            addCommand(changeServerCmd);
        }

        addCommandListener(this);
        addFocusListener(this);

        ((Component)this).getStyle().setBgColor(BACKGROUND_COLOR);
        ((Form)this).setScrollableY(false);

    }

    /**
     * The number is applied on its own. A country is built only when both integer tags parse and
     * the key and name are non-empty. A missing code tag makes parseInt throw, and the catch then
     * leaves curCountry null, so init falls back to the lookup.
     */
    private void getCountryCodeFromViberSettings() {
       DataString data = ViberSettings.getInstance().getScreenData(2);
        if(data != null) {
            DataStringParser parser = new DataStringParser(data.getData());
            String phoneNumber = parser.getValue(PHONE_NUMBER_TAG);
            if(phoneNumber != null && enterNumber != null) {
                enterNumber.setContent(phoneNumber);
            }

            try {
                String key = parser.getValue(COUNTRY_KEY_TAG);
                int code = Integer.parseInt(parser.getValue(COUNTRY_CODE_TAG));
                int resId = Integer.parseInt(parser.getValue(COUNTRY_RES_ID_TAG));
                String name = parser.getValue(COUNTRY_NAME_TAG);
                if(key != null && key.length() > 0 && name != null && name.length() > 0) {
                    curCountry = new Country(key, code,resId,name);
                }
            }
            catch(Exception e) {
                //do nothing
            }
        }
    }

    /**
     * The numeric arguments are the command ids and priorities as given; actionPerformed tells
     * these commands apart by identity, not by id.
     */
    public void initComands(){
        commandContinue = new Command(resBundle.getString("CONTINUE_BUTTON"), 4, 1);
        commandExit = new Command(resBundle.getString("EXIT"), 7, 1);
        changeServerCmd = new Command(resBundle.getString("CHANGE_SERVER"), 8, 1);
    }

    public void initAlertComands(){
        commandGrantOK = new javax.microedition.lcdui.Command(resBundle.getString("OK"),
                    javax.microedition.lcdui.Command.OK, 1);
        commandGrantDontAllow = new javax.microedition.lcdui.Command(resBundle.getString("DONT_ALLOW"),
                javax.microedition.lcdui.Command.CANCEL, 1);
        // Has the same label and type as commandGrantOK but is a separate object, so commandAction
        // can tell acknowledging the required-access notice from granting access.
        commandAccessReqOK = new javax.microedition.lcdui.Command(resBundle.getString("OK"),
                javax.microedition.lcdui.Command.OK, 1);

        commandNumberVerificationApprove = new javax.microedition.lcdui.Command(resBundle.getString("APPROVE"),
                javax.microedition.lcdui.Command.OK, 1);
        commandNumberVerificationCancel = new javax.microedition.lcdui.Command(resBundle.getString("CANCEL"),
                javax.microedition.lcdui.Command.CANCEL, 1);

    }

    /**
     * Handles both command events and direct actions on the two widgets. Continue acts on the
     * focused widget: the country button opens the chooser and the number field starts
     * verification. Exit and change-server save the entries first so they are restored the next
     * time the form opens.
     */
    public void actionPerformed(final ActionEvent event) {
        if (event.getCommand() != null) {
            if (event.getCommand() == commandExit) {
                saveScreenData();
                Display.getInstance().exitApplication();
            }
            else if (event.getCommand() == changeServerCmd) {
                saveScreenData();
                release();
                showhChangeServerScreen();
            }
            else if(event.getCommand() == commandContinue) {
                if(getFocused().equals(enterCountryCode)) {
                    userSelectingCountry();
                } else if (getFocused().equals(enterNumber)) {
                    acceptNumber();
                }
            }

        } else if (event.getComponent() == enterNumber) {
            acceptNumber();
        } else if (event.getComponent() == enterCountryCode) {
            userSelectingCountry();
        }
    }
    
    /**
     * The debug toggle updates commands on the UI thread. Turning it off replaces the command set
     * with only exit and continue, which removes change-server, and the field is cleared so the
     * code is not later submitted as a number. Any other content goes to the verification dialog,
     * which does the length check.
     */
    private void acceptNumber() {
        
        // a special code entered as the number toggles debug mode
        if (enterNumber.getContent() != null && enterNumber.getContent().equals("75357")) {
            final boolean mode = ViberApplicationManager.getInstance().changeDebugMode();

            Display.getInstance().callSerially(new Runnable() {
                public void run() {

                    if (mode) {
                        addCommand(changeServerCmd);
                    } else {
                        Command[] cmds = {commandExit, commandContinue};
                        changeCommands(cmds);
                    }

                    enterNumber.setText("");
                }
            });

        } else {

            showVerificationNumberDialog();
        }
    }

    /**
     * Runs on the worker thread started by the approve command. curCountry is non-null here
     * because the verification dialog that offers approve checks it. Each failure sets a title and
     * message for onRegistrationComplete. A network id of "0" is treated as no connectivity and no
     * request is sent.
     */
    final void registerPhoneNumber() {
        String countryCode = Integer.toString(curCountry.getCountryCode());
        String phoneNumber = enterNumber.getContent();
        try {

            String nid = ViberApplicationManager.getInstance().getNID();

            if (nid.equals("0")) {
               dialogTitle = resBundle.getString("NO_CONNECTIVITY");
               errorMessage = resBundle.getString("NO_INTERNET_CONNECTION");
            } else {

                ViberAPIFactory.getViberAPI().sendRegisterRequest(countryCode,
                    curCountry.getCountryKey(),
                    phoneNumber, nid);
                
                // Reached only when sendRegisterRequest returns without throwing, so failed
                // attempts do not overwrite the stored registration info.
                ViberSettings.getInstance().setRegistrationInfo(countryCode, phoneNumber);
            }

        } catch (ViberBadResponseException e) {
            dialogTitle = resBundle.getString("INVALID_NUMBER");
            errorMessage = resBundle.getString("NUMBER_IS_NOT_VALID");
            e.printStackTrace();
        } catch (ViberCustomErrorException e) {
            // the server's own reason for refusing the number
            dialogTitle = resBundle.getString("INVALID_NUMBER");
            errorMessage = e.getMessage();
        } catch (ViberIOException e) {
            dialogTitle = resBundle.getString("NO_SERVICE");
            errorMessage = resBundle.getString("VIBER_SERVICE_UNAVAILABLE");
            e.printStackTrace();
        } catch (IOException e) {
            dialogTitle = resBundle.getString("NO_CONNECTIVITY");
            errorMessage = resBundle.getString("NO_INTERNET_CONNECTION");
            e.printStackTrace();
        } catch (Exception e) {
            errorMessage = resBundle.getString("INTERNAL_ERROR");
            e.printStackTrace();
        } finally {
            // Running in finally queues onRegistrationComplete on the UI thread for every outcome,
            // so the waiting dialog is always dismissed.
            Display.getInstance().callSerially(new Runnable(){
                public void run() {
                    onRegistrationComplete();
                }
            });
        }
       
    }

    /**
     * On success it saves the entries, queues the code-entry screen and releases this form;
     * release runs first because callSerially defers the new screen. On failure it shows the
     * stored error and then clears errorMessage so the next attempt starts as a success.
     */
    private void onRegistrationComplete()
    {
        WaitingScreen.dismissWaitingDialog();

        if (errorMessage == null) {

            saveScreenData();

            Display.getInstance().callSerially(new Runnable() {
                public void run() {
                    new EnterCodeScreen();
                }
            });
            release();
        } else {
            this.showInfoDialog(dialogTitle,
                    errorMessage,
                    resBundle.getString("OK"),
                    null);

            errorMessage = null;
        }
    }

    /**
     * Runs on the lookup thread. The UI update holds the same lock that commandAction uses when it
     * checks curCountry. If access was granted while the country was unknown, the form is shown
     * again once the waiting dialog is up.
     */
    final void getCurrentCountry() {
        
        curCountry = CountryHelper.getDefaultCountry();
        
        Display.getInstance().callSerially(new Runnable() {
                public void run() {
                    synchronized (enterCountryCode) {
                        updateCountryField();
                    }

                    if(isWaiting) {
                        // Re-queues itself on the UI thread until the waiting dialog reports it
                        // is shown, so the queued dialog task gets to run first.
                        if (!WaitingScreen.isShown()) {
                            Display.getInstance().callSerially(this);
                            return;
                        }
                        SetupScreen.this.show();
                    }
                }
        });
        
    }

    /**
     * For example, a country named Germany with code 49 yields "Germany +49"; a null country
     * leaves the button text unchanged.
     */
    private void updateCountryField(){
       if(curCountry!= null) {
           final StringBuffer text = new StringBuffer(curCountry.getCountryName())
           .append(" +").append(curCountry.getCountryCode());
           enterCountryCode.setText(text.toString());
       }
    }

    /**
     * The chooser receives this form, a callback that stores the picked country and refreshes the
     * button, and the current key.
     */
    private void userSelectingCountry() {
        Logger.print("userSelectingCountry");
        // Does nothing until curCountry is set; the country button can be pressed before the
        // background lookup finishes.
        if (curCountry == null) {
            return;
        }
        new ChooseCountryScreen(this, new ISetCountry() {
            public void setCountry(Country newCountry) {
                Logger.print("ISetCountry new " + newCountry);
                curCountry = newCountry;
                updateCountryField();
            }
        }, curCountry.getCountryKey());
    }

    /**
     * Together with showAccessIsRequiredDialog this forms a loop: Don't Allow leads to the notice,
     * and its OK brings this dialog back until access is granted.
     */
    private void showGrantAccessDialog() {
        alert = new Alert(resBundle.getString("ACCESS_ADDRESS_BOOK"));

        alert.setString(resBundle.getString("GRANT_ACCESS"));
        alert.addCommand(commandGrantDontAllow);
        alert.addCommand(commandGrantOK);
        alert.setCommandListener(this);
        alert.show();
    }

    private void showhChangeServerScreen() {
        Logger.print("showhServersScreen");
        // Passes this class's name to the change-server screen.
        new ChangeServerScreen(this.getClass().getName());
    }

    /**
     * On grant OK, the grant is stored and the alert released; if the country is still unknown,
     * isWaiting is set and a waiting dialog is queued, which getCurrentCountry later covers by
     * calling show(). Every other command releases the alert first and then continues the access
     * loop, or starts registration on a worker thread with a waiting dialog. Cancel on
     * verification only closes the alert.
     */
    public void commandAction(javax.microedition.lcdui.Command command, javax.microedition.lcdui.Displayable disp) {

        if(command == commandGrantOK) {
            ViberSettings.getInstance().setIsAccessGranted(true);
            Logger.print("commandGrantOK  enterCountryCode " + enterCountryCode +
                    "  curCountry " + curCountry);
            
            if(alert != null) {
                alert.release();
                alert = null;
            }
            
            synchronized (enterCountryCode) {
                if(curCountry == null) {
                    isWaiting = true;
                }
            }
            
            if(isWaiting) {
                Display.getInstance().callSerially(new Runnable() {
                    public void run() {
                        WaitingScreen.showWaitingDialog(resBundle.getString("PROCESSING"));
                    }
                });
            }

        } else {

            if (alert != null) {
                alert.release();
                alert = null;
            }

            if (command == commandGrantDontAllow) {
                showAccessIsRequiredDialog();
            } else if (command == commandAccessReqOK) {
                showGrantAccessDialog();
            } else if (command == commandNumberVerificationApprove) {
                new Thread() {
                    public void run() {
                        registerPhoneNumber();
                    }
                }.start();

                WaitingScreen.showWaitingDialog(resBundle.getString("PROCESSING"));

            }
        }
    }

    private void showAccessIsRequiredDialog() {

        alert = new Alert(null);
        alert.setString(resBundle.getString("ACCESS_IS_REQUIRED"));

        alert.addCommand(commandAccessReqOK);
        alert.setCommandListener(this);
        alert.show();
    }

    private void showVerificationNumberDialog() {

        // The number must have at least MIN_NUMBER_LENGTH characters and a country must be known;
        // otherwise an invalid-number dialog offers a retry. With code 44 and number 7700900123,
        // the message contains "+447700900123".
        if ((enterNumber != null) && (curCountry != null)
                 && (enterNumber.getContent() != null)
                 && (enterNumber.getContent().length() >= MIN_NUMBER_LENGTH)) {

            StringBuffer message = new StringBuffer();
            message.append(resBundle.getString("PHONE_NUMBER_VERIFICATION")).append(" +").
            append(Integer.toString(curCountry.getCountryCode())).
            append(enterNumber.getContent()).append(". ").
            append(resBundle.getString("IF_THIS_IS_YOUR_NUMBER"));

            alert = new Alert(resBundle.getString("PHONE_VERIFICATION_TITLE"));

            alert.setString(message.toString());
            
            alert.setTitleFont(Font.createSystemFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
            alert.addCommand(commandNumberVerificationApprove);
            alert.addCommand(commandNumberVerificationCancel);
            alert.setCommandListener(this);
            alert.show();

        } else {
           this.showInfoDialog(resBundle.getString("INVALID_NUMBER"),
                    resBundle.getString("NUMBER_IS_NOT_VALID"),
                    resBundle.getString("TRY_AGAIN"),
                    null);
        }


    }

    /**
     * Shows a single-button dialog whose listener releases the dialog held in the alert field when
     * that button is pressed.
     */
    private void showInfoDialog(String title, String info, String buttonText, Displayable current) {
        
        alert = new Alert(title, info, null);
        final javax.microedition.lcdui.Command cmd = new javax.microedition.lcdui.Command(buttonText, javax.microedition.lcdui.Command.SCREEN, 1);
        alert.addCommand(cmd);
        alert.setCommandListener(new CommandListener() {
            public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
                if (c.equals(cmd)) {
                    SetupScreen.this.alert.release();
                }
            }
        });
        alert.show();
    }
    
    /**
     * Tags are omitted for a missing field or country, and the data goes to slot 2, the slot
     * getCountryCodeFromViberSettings reads.
     */
    private void saveScreenData() {
        DataStringCreator creator = new DataStringCreator();
        if(enterNumber != null){
            creator.append(PHONE_NUMBER_TAG, enterNumber.getContent());
        }

        if(curCountry != null) {
            creator.append(COUNTRY_KEY_TAG, curCountry.getCountryKey());
            creator.append(COUNTRY_CODE_TAG, String.valueOf(curCountry.getCountryCode()));
            creator.append(COUNTRY_RES_ID_TAG, String.valueOf(curCountry.getResourceId()));
            creator.append(COUNTRY_NAME_TAG, curCountry.getCountryName());
        }
        
        ViberSettings.getInstance().setScreenData(2, DATA_VERSION, creator.getData());
    }

    /**
     * Dismisses the waiting dialog, detaches listeners, removes components and commands, and nulls
     * references before deinitialize. It must be the last use of the form, because handlers that
     * run later find these fields null.
     */
    private void release() {
        Logger.print("=SetupScreen release");

        if(WaitingScreen.isShown()) {
            WaitingScreen.dismissWaitingDialog();
        }

        removeCommandListener(this);
        
        removeFocusListener(this);

        removeAll();

        this.removeAllCommands();

        countryBtnImage = null;
        countryBtnImageFocus = null;
        enterCountryCode = null;
        enterNumber = null;

        resBundle = null;

        curCountry = null;
        errorMessage = null;

        alert = null;

        commandContinue = null;
        commandExit = null;
        changeServerCmd = null;

        commandGrantOK = null;
        commandGrantDontAllow = null;
        commandAccessReqOK = null;

        commandNumberVerificationApprove = null;
        commandNumberVerificationCancel = null;

        deinitialize();
    }
    
    public void focusGained(Component cmp) {
        if (cmp == enterCountryCode) {
            enterCountryCode.getStyle().setBgImage(countryBtnImageFocus);
        }
    }

    public void focusLost(Component cmp) {
        if (cmp == enterCountryCode) {
            enterCountryCode.getStyle().setBgImage(countryBtnImage);
        }
    }

    public void keyPressed(int keyCode) {
        super.keyPressed(keyCode);

        // up/down keys are passed on three times in total
        if (keyCode == KEY_UP || keyCode == KEY_DOWN) {
            super.keyPressed(keyCode);
            super.keyPressed(keyCode);
        }
    }
}
