/*
 * Runs the phone-number setup screen: the user picks a country and types a number, and the number
 * is then registered with the service. The constructor builds one of two layouts (buildLayout for
 * full-touch devices, an inline keypad layout otherwise), attaches the commands, restores any
 * saved phone and country from screen-data slot 2, and then queues a serial task. Continue checks
 * the network and leads to confirmPhoneNumber, whose confirmation dialog is answered in
 * commandAction. registerPhoneNumber records the outcome in errorTitle/errorMessage and always
 * hands off to onRegistrationResult, which either moves on to code entry or shows an error. The
 * static methods take the screen as a parameter so the separate task, thread and listener classes
 * can reach its private state.
 */
package com.jalreren.s40.screens;

import com.ui.listeners.ActionListener;
import com.ui.listeners.InputListener;
import com.ui.screen.ActionEvent;
import com.ui.screen.BitmapFactory;
import com.ui.screen.ScreenManager;
import com.b.a.textfield.ActionWidget;
import com.b.a.textfield.BaseWidget;
import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.b.a.textfield.FieldBase;
import com.b.a.textfield.ScreenCanvas;
import com.b.a.textfield.Style;
import com.jalreren.s40.Viber;
import com.jalreren.s40.api.ViberApiImpl;
import com.jalreren.s40.api.CorruptStorageException;
import com.jalreren.s40.api.StorageException;
import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.bubble.ClickablePanel;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.bubble.ScreenLifecycle;
import com.jalreren.s40.bubble.TextEditField;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.CodeEntry;
import com.jalreren.s40.util.Country;
import com.jalreren.s40.util.CountryDetector;
import com.jalreren.s40.util.KeyValueStore;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.NetworkHelper;
import com.jalreren.s40.util.ParamBuilder;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SetupScreen extends ScreenCanvas implements ActionListener, InputListener, ScreenLifecycle, CommandListener {
  /**
   * Each command is created once in the constructor and matched by identity in onAction and
   * commandAction. grantOk/grantCancel answer the address-book dialog, ok/quit answer its refusal
   * follow-up, and approve/cancel answer the number confirmation.
   */
  private Command continueCommand;
  private Command exitCommand;
  private Command changeServerCommand;
  private Command grantOkCommand;
  private Command grantCancelCommand;
  private Command okCommand;
  private Command quitCommand;
  private Command approveCommand;
  private Command cancelCommand;
  private Localizer resources;
  private TextEditField phoneField;
  private ActionWidget countryCodeField;
  /**
   * Null until it is restored from saved data, set through setCountry, or detected.
   * confirmPhoneNumber will not offer the confirmation while it is null, and registerPhoneNumber
   * dereferences it.
   */
  private Country country;
  /**
   * Written by registerPhoneNumber when registration fails. onRegistrationResult treats a null
   * errorMessage as success, and errorMessage is cleared after each alert so that a stale failure
   * cannot carry over.
   */
  private String errorTitle;
  private String errorMessage;
  /**
   * Set only when address-book access is granted while no country is known yet; other classes read
   * it through isCountryPending.
   */
  private boolean countryPending;
  /**
   * Keeps initialize from writing the restored country into the widget more than once.
   */
  private boolean countryPrefilled;
  private boolean initialized;
  /**
   * Background images for the country button in the non-touch layout, swapped by the focus
   * callbacks.
   */
  private Image defaultIcon;
  private Image focusedIcon;
  /**
   * The dialog on screen now. Each new dialog overwrites this reference, and commandAction
   * disposes the current one before it acts.
   */
  private CommandScreen dialog;
  /**
   * Guards released, which close sets and canDismiss reads, possibly from different threads.
   */
  private Object lock;
  private boolean released;

  /**
   * Reports whether close has run. The read happens under lock so that it sees the write made in
   * close.
   */
  public final boolean canDismiss() {
    boolean result;
    synchronized (lock) {
      result = released;
    }
    return result;
  }

  /**
   * The order matters: fields are reset, the app state is set, the layout is built, commands are
   * attached, and saved data is restored into phoneField and country. Only then is the serial task
   * queued, so the task sees the restored values.
   */
  public SetupScreen() {
    continueCommand = null;
    exitCommand = null;
    changeServerCommand = null;
    grantOkCommand = null;
    grantCancelCommand = null;
    okCommand = null;
    quitCommand = null;
    approveCommand = null;
    cancelCommand = null;
    resources = AppContext.getInstance().getLocalizer();
    phoneField = null;
    countryCodeField = null;
    country = null;
    errorTitle = null;
    errorMessage = null;
    countryPending = false;
    countryPrefilled = false;
    initialized = false;
    defaultIcon = null;
    focusedIcon = null;
    dialog = null;
    lock = new Object();
    released = false;

    Logger.log("INFO", "\n==SetupScreen entered");
    ViberSettings.getInstance().setAppState(1);
    setTitle(resources.getString("VIBER_SETUP"));

    // Full-touch devices get buildLayout. All other devices get this layout, where the country
    // button draws its own background image.
    if (Viber.isFullTouchDevice()) {
      buildLayout();
    } else {
      ScreenManager.getInstance();
      setTopOffset(0);
      defaultIcon = AppContext.getInstance().getIconSet().countryButton.loadImage();
      focusedIcon = AppContext.getInstance().getIconSet().countryButtonFocused.loadImage();
      FieldBase numberField;
      (numberField = new FieldBase(2, 50)).setText(resources.getString("ENTER_YOUR_PHONE_NUMBER"));
      numberField.setEditable(false);
      numberField.setFocusable(false);
      numberField.getStyle().setBorder(BitmapFactory.createDefaultBorder());
      numberField.getStyle().caretColor = 0;
      Font font;
      // Large screens get the medium font and 7 px of horizontal padding instead of the small font
      // and 3 px.
      if (Viber.isLargeScreen()) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      } else {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      }
      numberField.getStyle().font = font;
      addGestureListener((Component) numberField);
      countryCodeField = new ActionWidget();
      Style countryCodeFieldStyle;
      (countryCodeFieldStyle = new Style()).setBorder(BitmapFactory.createDefaultBorder());
      countryCodeFieldStyle.backgroundImage = defaultIcon;
      countryCodeFieldStyle.font = font;
      int space = 3;
      if (Viber.isLargeScreen()) {
        space = 7;
      }
      countryCodeFieldStyle.setPadding(space, space, 5, 5);
      // The button's width follows the default icon so that the background image fills it.
      countryCodeField.setWidth(defaultIcon.getWidth());
      countryCodeField.setSelectedStyle(countryCodeFieldStyle);
      countryCodeField.setPressedStyle(countryCodeFieldStyle);
      countryCodeField.setStyle(countryCodeFieldStyle);
      countryCodeField.addListener((ActionListener) this);
      countryCodeField.setText(resources.getString("US"));
      addGestureListener(countryCodeField);
      FieldBase numberField2;
      (numberField2 = new FieldBase()).setText(resources.getString("ENTER_NUMBER"));
      numberField2.getStyle().font = font;
      numberField2.setEditable(false);
      numberField2.setFocusable(false);
      numberField2.getStyle().setBorder(BitmapFactory.createDefaultBorder());
      numberField2.getStyle().caretColor = 0;
      addGestureListener((Component) numberField2);
      phoneField = new TextEditField();
      // This uses the same constraint value and 15-character limit as buildLayout;
      // confirmPhoneNumber also requires at least 5 characters.
      phoneField.setConstraints(5);
      phoneField.setMaxLength(15);
      addGestureListener((Component) phoneField);
      Component countryHint;
      (countryHint = new BaseWidget(resources.getString("WITHOUT_COUNTRY_CODE"))).getStyle().caretColor = 0;
      countryHint.getStyle().font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
          Font.SIZE_SMALL);
      countryHint.setFocusable(false);
      addGestureListener(countryHint);
      getStyle().backgroundColor = 0xf4f4f4;
      root.setStretch(false);
    }

    continueCommand = new Command(resources.getString("CONTINUE_BUTTON"), Command.OK, 1);
    exitCommand = new Command(resources.getString("EXIT"), Command.EXIT, 1);
    changeServerCommand = new Command(resources.getString("CHANGE_SERVER"), Command.ITEM, 1);
    grantOkCommand = new Command(resources.getString("OK"), Command.OK, 1);
    grantCancelCommand = new Command(resources.getString("CANCEL"), Command.CANCEL, 1);
    okCommand = new Command(resources.getString("OK"), Command.OK, 1);
    quitCommand = new Command(resources.getString("QUIT"), Command.CANCEL, 1);
    approveCommand = new Command(resources.getString("APPROVE"), Command.OK, 1);
    cancelCommand = new Command(resources.getString("CANCEL"), Command.CANCEL, 1);
    addCommand(exitCommand);
    addCommand(continueCommand);
    // Change Server is offered only in debug mode.
    if (ViberSettings.getInstance().isDebugMode()) {
      addCommand(changeServerCommand);
    }
    setListener(this);
    addFocusListener(this);

    CodeEntry codeentry;
    // Slot 2 is the slot persistSetupState writes. Its label holds the key/value text that
    // KeyValueStore parses here.
    if ((codeentry = ViberSettings.getInstance().getScreenData(2)) != null) {
      KeyValueStore keyvaluestore = new KeyValueStore(codeentry.getLabel());
      String s;
      if ((s = keyvaluestore.getValue("phone_number")) != null && phoneField != null) {
        phoneField.setEditorContent(s);
      }
      // A missing or non-numeric country_code or country_res_id makes parseInt throw, and the
      // catch swallows it, so country stays null while the phone number is kept. For example,
      // country_code "abc" leaves the field filled and the country unset. A country is also built
      // only when both key and name are non-empty.
      try {
        String s2 = keyvaluestore.getValue("country_key");
        int i = Integer.parseInt(keyvaluestore.getValue("country_code"));
        int j = Integer.parseInt(keyvaluestore.getValue("country_res_id"));
        String s3 = keyvaluestore.getValue("country_name");
        if (s2 != null && s2.length() > 0 && s3 != null && s3.length() > 0) {
          country = new Country(s2, i, j, s3);
        }
      } catch (Exception e) {
        // ignore
      }
    }

    Viber.runSerially(new ScreenRefreshTask2(this), "SetupScreen()",
        "Unhandled Excpetion occured during run init() and show() in callSerially thread.",
        this);
  }

  /**
   * Builds the full-touch layout: a clickable country row (title, code widget and arrow image
   * inside an outer panel) and a clickable phone row. Each row has its own handler object.
   */
  private void buildLayout() {
    ScreenManager.getInstance();
    setTopOffset(0);
    FieldBase numberField;
    (numberField = new FieldBase(2, 50)).setText(resources.getString("ENTER_YOUR_PHONE_NUMBER"));
    numberField.setEditable(false);
    numberField.setFocusable(false);
    numberField.getStyle().setBorder(BitmapFactory.createDefaultBorder());
    numberField.getStyle().caretColor = 0;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    numberField.getStyle().font = font;
    numberField.getStyle().foregroundColor = 0xf4f4f4;
    addGestureListener((Component) numberField);

    ClickablePanel panel1 = new ClickablePanel(0, new SetupBackHandler(this));
    panel1.getStyle().caretColor = 0;
    panel1.getStyle().setBorder(BitmapFactory.createDefaultBorder());

    Container container1 = new ClickablePanel(2, new SetupBackHandlerAlt(this));
    container1.insertChild(3, panel1);

    BaseWidget countryTitle = new BaseWidget();
    countryTitle.setText(resources.getString("SELECT_COUNTRY"));
    countryTitle.setFocusable(false);
    countryTitle.getStyle().caretColor = 0;
    panel1.addChild(countryTitle);

    countryCodeField = new ActionWidget();
    countryCodeField.addListener((ActionListener) this);
    countryCodeField.setText(resources.getString("US"));
    countryCodeField.getStyle().caretColor = 0;
    Style countryStyle;
    (countryStyle = countryCodeField.getStyle()).setBorder(BitmapFactory.createDefaultBorder());
    countryStyle.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // The last two padding values are copied from countryTitle's style.
    countryStyle.setPadding(0, 0, countryTitle.getStyle().getPadding(4), countryTitle.getStyle()
        .getPadding(6));
    countryCodeField.setSelectedStyle(countryStyle);
    countryCodeField.setPressedStyle(countryStyle);
    countryCodeField.setStyle(countryStyle);
    panel1.addChild(countryCodeField);

    BaseWidget selectWidget;
    // If the arrow image cannot be loaded, the stack trace is printed and the row is built without
    // the arrow.
    try {
      (selectWidget = new BaseWidget(Image.createImage("/img/full_touch/fulltouch_arrow.png")))
          .getStyle().caretColor = 0;
      container1.insertChild(4, selectWidget);
    } catch (IOException e) {
      e.printStackTrace();
    }

    addGestureListener(container1);

    ClickablePanel panel2 = new ClickablePanel(0, new SetupRetryHandler(this));
    panel2.getStyle().setMargin(7, 0, 0, 0);
    panel2.getStyle().setPadding(3, 7, 0, 0);
    FieldBase numberField2;
    (numberField2 = new FieldBase()).setText(resources.getString("ENTER_NUMBER") + "*");
    numberField2.setEditable(false);
    numberField2.setFocusable(false);
    numberField2.getStyle().setBorder(BitmapFactory.createDefaultBorder());
    numberField2.getStyle().caretColor = 0;
    numberField2.getStyle().foregroundColor = 0xf4f4f4;
    numberField2.getStyle().setPadding(0, 0, 0, 0);
    panel2.addChild(numberField2);
    phoneField = new TextEditField();
    phoneField.setFocusable(true);
    phoneField.setEditable(true);
    phoneField.setConstraints(5);
    phoneField.setMaxLength(15);
    // The margins scale with screen height: on a 320 px screen, height/40 gives 8 and height/80
    // gives 4.
    phoneField.getStyle().setMargin(ScreenUtils.getScreenHeight(this) / 40, 0,
        ScreenUtils.getScreenHeight(this) / 80, ScreenUtils.getScreenHeight(this) / 80);
    panel2.addChild(phoneField);
    addGestureListener(panel2);

    Component countryHint;
    (countryHint = new BaseWidget(resources.getString("WITHOUT_COUNTRY_CODE"))).getStyle().caretColor = 0;
    countryHint.getStyle().font = font;
    countryHint.setFocusable(false);
    addGestureListener(countryHint);
  }

  /**
   * Events that carry a command come from the soft keys. Events without one come from widgets:
   * activating the phone field confirms the number, and activating the country widget opens
   * country selection.
   */
  public final void onAction(ActionEvent event) {
    if (event.getCommand() != null) {
      if (event.getCommand() == exitCommand) {
        // State is saved before exiting so that the next launch can restore the number and
        // country.
        persistSetupState();
        ScreenManager.getInstance();
        ScreenManager.exitApp();
        return;
      }

      if (event.getCommand() == changeServerCommand) {
        // The screen is closed before ChangeServerScreen is created, and the class name is passed
        // to it.
        persistSetupState();
        close();
        Logger.log("INFO", "showhServersScreen");
        new ChangeServerScreen(getClass().getName());
        return;
      }

      if (event.getCommand() == continueCommand) {
        boolean flag = false;
        // An IOException from the check leaves flag false, so it is handled the same way as having
        // no connectivity.
        try {
          flag = NetworkHelper.isNetworkUsable();
        } catch (IOException e) {
          e.printStackTrace();
        }
        // Showing the waiting screen takes the focus off a text field; the field focused when
        // Continue was pressed decides below.
        Component focused = focusedItem;
        if (!WaitingScreen.isShowing()) {
          WaitingScreen.show(resources.getString("PROCESSING"));
        }

        if (flag) {
          if (WaitingScreen.isShowing()) {
            WaitingScreen.dismissWaitingDialog();
          }
          // Full-touch and large-screen layouts always go to number confirmation. Otherwise the
          // focused widget decides, and if neither widget was focused nothing further happens.
          if (Viber.isFullTouchDevice() || Viber.isLargeScreen()) {
            confirmPhoneNumber();
            return;
          }
          if (focused.equals(countryCodeField)) {
            selectCountry();
            return;
          }
          if (focused.equals(phoneField)) {
            confirmPhoneNumber();
            return;
          }

        } else {
          // errorMessage is cleared right after the alert so that it cannot be mistaken later for
          // a registration failure in onRegistrationResult.
          errorTitle = resources.getString("NO_CONNECTIVITY");
          errorMessage = resources.getString("NO_INTERNET_CONNECTION");
          showErrorAlert(errorTitle, errorMessage, resources.getString("OK"));
          errorMessage = null;
          if (WaitingScreen.isShowing()) {
            WaitingScreen.dismissWaitingDialog();
          }
        }
        return;
      }
    } else {
      if (event.getSource() == phoneField) {
        confirmPhoneNumber();
      } else if (event.getSource() == countryCodeField) {
        selectCountry();
      }
    }
  }

  /**
   * Checks whether the phone number of the user is OK. If OK
   * continue.Otherwise show error message.
   */
  private void confirmPhoneNumber() {
    // A fixed service code is handled apart from real phone numbers
    if (phoneField.getEditorContent() != null
        && phoneField.getEditorContent().equals("75357")) {

      AppContext.getInstance();
      // The current test-mode flag is passed into the task that runs on the serial queue.
      final boolean mode = AppContext.isTestMode();
      Viber.runSerially(new SetupCommandsTask(this, mode), "acceptNumber()",
          "Unhandled Excpetion occured during run addCommand() in callSerially thread. mode == "
          + mode, this);
    } else if (phoneField != null
        && country != null
        && phoneField.getEditorContent() != null
        && phoneField.getEditorContent().length() >= 5) {
      // This branch is reached only with a known country and at least 5 characters. For example,
      // country code 44 and number 7700900123 produce "... +447700900123. ..." between the two
      // localized texts.
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(resources.getString("PHONE_NUMBER_VERIFICATION")).append(" +")
          .append(Integer.toString(country.getCountryCode())).append(phoneField.getEditorContent()).append(". ")
          .append(resources.getString("IF_THIS_IS_YOUR_NUMBER"));
      dialog = new CommandScreen(resources.getString("PHONE_VERIFICATION_TITLE"));
      dialog.setMessage(buffer.toString());
      dialog.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      dialog.addCommand(approveCommand);
      dialog.addCommand(cancelCommand);
      dialog.setCommandListener((CommandListener) this);
      // setBusy(true) is the final step for every dialog built in this class. Approve and Cancel
      // come back to this screen's commandAction.
      dialog.setBusy(true);
      return;
    } else {
      showErrorAlert(resources.getString("INVALID_NUMBER"), resources.getString("NUMBER_IS_NOT_VALID"),
          resources.getString("TRY_AGAIN"));
    }
  }

  /**
   * Updates the country code field in the setup screen with name and code of
   * the current country.
   */
  private void showCountryCode() {
    // For example, name "France" with code 33 shows "France +33". With no country set, the widget
    // keeps its previous text.
    if (country != null) {
      StringBuffer buffer;
      (buffer = new StringBuffer(country.getCountryName())).append(" +").append(country.getCountryCode());
      countryCodeField.setText(buffer.toString());
    }
  }

  /**
   * Starts a new ChooseCountryScreen that is used by the user to select
   * country code.
   */
  private void selectCountry() {
    Logger.log("INFO", "userSelectingCountry");

    if (country != null) {
      country.getCountryKey();
    }

    // The choice comes back through the CountrySelectedListener built around this screen.
    new ChooseCountryScreen(this, new CountrySelectedListener(this));
  }

  /**
   * Shows the dialog asking for access to the address book.
   */
  private void showAddressBookDialog() {
    // Both answers are handled in commandAction: OK records the access, and Cancel opens the
    // refusal dialog.
    dialog = new CommandScreen(resources.getString("ACCESS_ADDRESS_BOOK"));
    dialog.setMessage(resources.getString("GRANT_ACCESS"));
    dialog.addCommand(grantCancelCommand);
    dialog.addCommand(grantOkCommand);
    dialog.setCommandListener((CommandListener) this);
    dialog.setBusy(true);
  }

  public final void commandAction(Command command, Displayable displayable) {
    Logger.log("INFO", "==SetupScreen::commandAction()");
    // The grant is recorded before the dialog is disposed.
    if (command == grantOkCommand) {
      ViberSettings.getInstance().setAddrBookAccess(true);

      Logger.log("INFO", "commandGrantOK  enterCountryCode " + countryCodeField + "  curCountry "
          + country);

      if (dialog != null) {
        dialog.dispose();
        dialog = null;
      }

      // The lock on countryCodeField makes the null check and the flag update one step with
      // respect to any other code that synchronizes on the same widget.
      synchronized (countryCodeField) {
        if (country == null) {
          countryPending = true;
        }
      }
      // The processing task is queued only while no country is known yet.
      if (countryPending) {
        Viber.runSerially(new SetupProcessingTask(this), "commandAction()",
            "Unhandled Excpetion occured during run WaitingScreen.showWaitingDialog() in callSerially thread.",
            this);
      }
    } else {
      // Every other command first disposes the current dialog, so at most one dialog reference is
      // kept.
      if (dialog != null) {
        dialog.dispose();
        dialog = null;
      }
      // Refusing access shows OK/Quit. OK reopens the grant dialog, so the user loops until they
      // grant access or quit.
      if (command == grantCancelCommand) {
        dialog = new CommandScreen(null);
        dialog.setMessage(resources.getString("ACCESS_IS_REQUIRED_NO_CALL"));
        dialog.addCommand(okCommand);
        dialog.addCommand(quitCommand);
        dialog.setCommandListener((CommandListener) this);
        dialog.setBusy(true);
      } else if (command == okCommand) {
        showAddressBookDialog();
      } else if (command == quitCommand) {
        ScreenManager.getInstance();
        ScreenManager.exitApp();
      } else if (command == approveCommand) {
        (new RegisterPhoneThread(this)).start();
        WaitingScreen.show(resources.getString("PROCESSING"));
      }
    }
    // Every command, handled or not, is also passed to the superclass.
    super.commandAction(command, displayable);
  }

  /**
   * Shows an error dialog.
   *
   * @param errorTitle The title of the error message.
   * @param errorMessage The body of the error message.
   * @param errorButton The text on the button that dismisses the error
   *          message.
   */
  private void showErrorAlert(String errorTitle, String errorMessage, String errorButton) {
    // Each alert gets its own Command, and that command is handed to the SetupCommandListener
    // built for it.
    dialog = new CommandScreen(errorTitle, errorMessage, null);
    Command command = new Command(errorButton, Command.SCREEN, 1);
    dialog.addCommand(command);
    dialog.setCommandListener(new SetupCommandListener(this, command));
    dialog.setBusy(true);
  }

  /**
   * Writes the same keys the constructor reads back from slot 2. The country keys are written only
   * when a country is set, so a saved entry without them restores just the number.
   */
  private void persistSetupState() {
    ParamBuilder params = new ParamBuilder();
    if (phoneField != null) {
      params.add("phone_number", phoneField.getEditorContent());
    }
    if (country != null) {
      params.add("country_key", country.getCountryKey());
      params.add("country_code", String.valueOf(country.getCountryCode()));
      params.add("country_res_id", String.valueOf(country.getResourceId()));
      params.add("country_name", country.getCountryName());
    }

    ViberSettings.getInstance().saveScreenData(2, 1, params.getText());
  }

  /**
   * The superclass close runs first. Then the waiting screen is dismissed, country detection is
   * stopped, and released is set under lock for canDismiss.
   */
  public final void close() {
    super.close();
    Logger.log("INFO", "=SetupScreen release");
    if (WaitingScreen.isShowing()) {
      WaitingScreen.dismissWaitingDialog();
    }
    CountryDetector.stop();
    synchronized (lock) {
      released = true;
    }
  }

  /**
   * Only the non-touch layout uses icon backgrounds. When the country button gains focus it gets
   * the focused image and is repainted.
   */
  public final void onItemFocused(Component widget) {
    if (!Viber.isFullTouchDevice()) {
      if (widget == countryCodeField) {
        countryCodeField.getStyle().backgroundImage = focusedIcon;
        countryCodeField.repaint();
      }
    }

  }

  public final void onItemUnfocused(Component widget) {
    if (!Viber.isFullTouchDevice()) {
      if (widget == countryCodeField) {
        countryCodeField.getStyle().backgroundImage = defaultIcon;
      }
    }
  }

  public final void hideNotify() {
    super.hideNotify();
    // The items are laid out again each time the screen is hidden or shown.
    layoutItems();
  }

  public final void showNotify() {
    super.showNotify();
    layoutItems();
  }

  /**
   * The caret is moved to the end of the phone text on every call. The rest runs once: with no
   * country, a lookup thread is started; with a restored country, it is shown once. In either
   * case, a task to ask for address-book access is queued if access has not been granted.
   */
  static void initialize(SetupScreen screen) {
    if (screen.phoneField != null) {
      screen.phoneField.setCaretPosition(screen.phoneField.getEditorContent().length());
    }
    if (!screen.initialized) {
      screen.initialized = true;
      if (screen.country == null) {
        (new CountryLookupThread(screen)).start();
        if (!ViberSettings.getInstance().isAddrBookAccess()) {
          Viber.runSerially(new SetupRefreshTask(screen), "init()",
              "Unhandled Excpetion occured during run showGrantAccessDialog() in callSerially thread. isPermissionsAsked == false",
              screen);
        }
      } else {
        if (!screen.countryPrefilled) {
          screen.showCountryCode();
          screen.countryPrefilled = true;
        }
        if (!ViberSettings.getInstance().isAddrBookAccess()) {
          Viber.runSerially(new SetupReloadTask(screen), "init()",
              "Unhandled Excpetion occured during run showGrantAccessDialog() in callSerially thread. isPermissionsAsked == true",
              screen);
        }
      }
    }
  }

  static void loadCurrentCountry(SetupScreen screen) {
    // country is overwritten with whatever detection returns, and a follow-up task is then queued
    // on the serial queue.
    screen.country = CountryDetector.detectCurrentCountry();
    Viber.runSerially(new RegistrationWaitTask(screen), "getCurrentCountry()",
        "Unhandled Excpetion occured during run in callSerially thread.", screen);
  }

  static void openAddressBookDialog(SetupScreen screen) {
    screen.showAddressBookDialog();
  }

  static void startCountrySelection(SetupScreen screen) {
    screen.selectCountry();
  }

  /**
   * These accessors hand helper classes live references to private fields and commands.
   */
  static TextEditField getPhoneField(SetupScreen screen) {
    return screen.phoneField;
  }

  static Command getChangeServerCommand(SetupScreen screen) {
    return screen.changeServerCommand;
  }

  static Command getExitCommand(SetupScreen screen) {
    return screen.exitCommand;
  }

  static Command getContinueCommand(SetupScreen screen) {
    return screen.continueCommand;
  }

  /**
   * A null errorMessage means success: the state is saved, the code-entry task is posted to the UI
   * thread, and this screen is closed. Otherwise the error alert is shown and the message is
   * cleared so that a retry starts clean.
   */
  static void onRegistrationResult(SetupScreen screen) {
    WaitingScreen.dismissWaitingDialog();
    if (screen.errorMessage == null) {
      screen.persistSetupState();
      ScreenManager.getInstance();
      ScreenManager.runOnUiThread(new EnterCodeTask(screen));
      screen.close();
    } else {
      screen.showErrorAlert(screen.errorTitle, screen.errorMessage, screen.resources.getString("OK"));
      screen.errorMessage = null;
    }
  }

  static ActionWidget getCountryCodeField(SetupScreen screen) {
    return screen.countryCodeField;
  }

  static void refreshCountryCode(SetupScreen screen) {
    screen.showCountryCode();
  }

  static boolean isCountryPending(SetupScreen screen) {
    return screen.countryPending;
  }

  /**
   * This assigns the country and returns it. The widget text does not change until
   * refreshCountryCode is called.
   */
  static Country setCountry(SetupScreen screen, Country country) {
    return screen.country = country;
  }

  static Localizer getResources(SetupScreen screen) {
    return screen.resources;
  }

  static void registerPhoneNumber(final SetupScreen screen) {
    // The country code is sent and stored as a decimal string, for example 44 becomes "44".
    String s = Integer.toString(screen.country.getCountryCode());
    String s1 = screen.phoneField.getEditorContent();
    try {
      // The number is appended as a new record to the "registeredPhoneNumber" store, so each
      // attempt adds another record. Record-store failures are only logged, and registration goes
      // on.
      RecordStore recordstore;
      (recordstore = RecordStore.openRecordStore("registeredPhoneNumber", true)).addRecord(
          s1.getBytes(), 0, s1.getBytes().length);
      recordstore.closeRecordStore();
    } catch (RecordStoreNotFoundException e) {
      Logger.describeError(e);
    } catch (RecordStoreFullException e) {
      Logger.describeError(e);
    } catch (RecordStoreException e) {
      Logger.describeError(e);
    }
    try {
      AppContext.getInstance();
      String s2 = AppContext.getNid();

      // The nid is saved before activation. Country and phone are saved only if activateAccount
      // returns without throwing.
      ViberSettings.getInstance().setNid(s2);

      ViberApiImpl.getInstance().activateAccount(s, screen.country.getCountryKey(), s1, s2);

      ViberSettings.getInstance().setCountryAndPhone(s, s1);
    } catch (CorruptStorageException e) {
      screen.errorTitle = screen.resources.getString("INVALID_NUMBER");
      screen.errorMessage = screen.resources.getString("NUMBER_IS_NOT_VALID");
      e.printStackTrace();
      return;
    } catch (StorageException e) {
      screen.errorTitle = screen.resources.getString("NO_SERVICE");
      screen.errorMessage = screen.resources.getString("VIBER_SERVICE_UNAVAILABLE");
      e.printStackTrace();
      return;
    } catch (IOException e) {
      screen.errorTitle = screen.resources.getString("NO_CONNECTIVITY");
      screen.errorMessage = screen.resources.getString("NO_INTERNET_CONNECTION");
      e.printStackTrace();
      return;
    } catch (Exception e) {
      screen.errorMessage = screen.resources.getString("INTERNAL_ERROR");
      e.printStackTrace();
      return;
    } finally {
      // The finally block runs even after the returns in the catch blocks, so onRegistrationResult
      // is always queued, on success and on every failure.
      Viber.runSerially(new Runnable() {
        public void run() {
          onRegistrationResult(screen);
        }
      }, "registerPhoneNumber() finally",
          "Unhandled Excpetion occured during run onRegistrationComplete() in callSerially thread.",
          screen);
    }
  }

  static CommandScreen getDialog(SetupScreen screen) {
    return screen.dialog;
  }

}
