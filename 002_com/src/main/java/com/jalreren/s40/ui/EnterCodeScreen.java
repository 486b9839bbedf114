/*
 * Builds a form where the user enters a four-digit activation code, and runs activation either
 * from manual entry or from a code caught in an SMS. The constructor lays out the form, starts an
 * ActivationCodeCatcher and shows a waiting dialog. A ten-second timer and the catcher each check
 * and dismiss that dialog while holding syncWait. The Continue command is on the form only while
 * the field holds exactly four characters. Continue, or a caught code, runs activatePhoneNumber on
 * a new thread, which records any error in dialogTitle and errorMessage and then hands control to
 * onActivationComplete on the event thread, which opens DetailsScreen or shows a retry dialog.
 */
package com.jalreren.s40.ui;

import com.nokia.lwuit.TextEditorProvider;
import com.sun.lwuit.Button;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;
import com.jalreren.s40.Viber;
import com.jalreren.s40.data.settings.ViberSettings;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.ui.components.Alert;
import com.jalreren.s40.ui.components.ViberTextEdit;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.SMSCatcher;
import com.jalreren.s40.util.ViberApplicationManager;
import com.jalreren.s40.viberapi.ViberAPIFactory;
import com.jalreren.s40.viberapi.ViberIOException;
import com.jalreren.s40.viberapi.ViberRequestFailedException;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class EnterCodeScreen extends Form implements ActionListener
{

	/**
	 * Ten seconds in milliseconds (10 * 1000 = 10000), the delay before the timer in
	 * showWaitingActivationDialog stops waiting for the SMS and moves focus to the input field.
	 */
	private static final int _10_SEC_DELAY = 10 * 1000;

	// GUI variables
	private static final int BACKGROUND_COLOR = 0xF4F4F4;
	/**
	 * Exact code length: both the field's max size and the check that shows or hides Continue use
	 * it, so a code counts as complete only at four characters.
	 */
	private static final int MAX_CODE_LENGTH = 4 ;
	private static final int HYPERLINK_FOCUS = 0xA9A9A9;
	private static final int TEXT_COLOR_GREY = 0x808080;
    private static final int TEXT_COLOR_PURPLE = 0x8A2BE2;
	/**
	 * Row and column counts given to the two read-only info TextAreas so their text wraps.
	 */
	private static final int MULTI_ROW = 2;
	private static final int MULTI_COLUMN = 50;

	private TextArea infoLabel1;
	private TextArea infoLabel2;

	private Label activationCodeText;
	private Button URLLabel;

	/**
	 * Package-visible so ActivationCodeCatcher can fill it in; release sets it to null, and the
	 * catcher checks for that before writing.
	 */
	ViberTextEdit inputNumberField = null;

	// Command bars
	Command continueCommand;
	private Command backCommand = null;

	private L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();

	private ActivationCodeCatcher smsCatcher = null;

	/**
	 * Written by activatePhoneNumber on the worker thread and read by onActivationComplete on the
	 * event thread; a null errorMessage means success.
	 */
	private String dialogTitle = null;
	private String errorMessage = null;

	/**
	 * Lock shared by the ten-second timer task and ActivationCodeCatcher, so checking whether the
	 * waiting dialog is shown and dismissing it happen as one step.
	 */
	Object syncWait = new Object();

	public EnterCodeScreen()
	{
		Logger.print("\n==EnterCodeScreen entered");
		// Records app state 2 in settings; onActivationComplete moves it to 3 on success.
		ViberSettings.getInstance().setAppState(2);

		/* stop displaying the virtual keyboard */
		Display.getInstance().setDefaultVirtualKeyboard(null);

		// initScreen must run before the catcher is created, because the catcher writes into
		// inputNumberField and only acts when that field is non-null.
		initScreen();

		smsCatcher = new ActivationCodeCatcher(this);
		// The waiting dialog is shown last so it covers the form that is already built and shown.
		showWaitingActivationDialog();
	}

	private void initScreen()
	{
		setLayout(new BorderLayout());
		Display.getInstance().setDefaultVirtualKeyboard(null);
       setNativeTitle(resBundle.getString("VIBER_SETUP"));

        Style formStyle = getStyle();
        formStyle.setBgColor(BACKGROUND_COLOR);
        // One Style object serves both the selected and unselected states, so focus does not
        // change the form background.
        setSelectedStyle(formStyle);
        setUnselectedStyle(formStyle);

		// higher Container
		Container mainContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));

		infoLabel1 = new TextArea(resBundle.getString("ENTER_ACCESS_CODE"), MULTI_ROW, MULTI_COLUMN);
       Style infoLabel1Style = infoLabel1.getStyle();
		infoLabel1Style.setBgColor(BACKGROUND_COLOR);
        infoLabel1Style.setBorder(Border.createEmpty());
        infoLabel1Style.setFont(Font.createSystemFont(Font.FACE_SYSTEM,Font.STYLE_BOLD, Font.SIZE_SMALL));
		// Multi-line and read-only, so the TextArea acts as a wrapping label.
		infoLabel1.setSingleLineTextArea(false);
		infoLabel1.setEditable(false);
		infoLabel1.setSelectedStyle(infoLabel1Style);
		infoLabel1.setUnselectedStyle(infoLabel1Style);

		activationCodeText = new Label( resBundle.getString("ACTIVATION_CODE_LABEL"));
        Style activationCodeStyle = activationCodeText.getStyle();
		activationCodeStyle.setBgColor(BACKGROUND_COLOR);
		// Medium monospace font in portrait, small in landscape.
		if(Display.getInstance().isPortrait())
            activationCodeStyle.setFont(Font.createSystemFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		else
            activationCodeStyle.setFont(Font.createSystemFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN, Font.SIZE_SMALL));
		activationCodeText.setSelectedStyle(activationCodeStyle);
		activationCodeText.setUnselectedStyle(activationCodeStyle);

		Container bottomContainer = new Container();

		infoLabel2 = new TextArea(resBundle.getString("DO_NOT_RECIVE_ACCESS_CODE"), MULTI_ROW, MULTI_COLUMN);
        Style infoLabel2Style = infoLabel2.getStyle();
		infoLabel2Style.setBgColor(BACKGROUND_COLOR);
        infoLabel2Style.setFgColor(TEXT_COLOR_GREY);
        infoLabel2Style.setBorder(Border.createEmpty());
        infoLabel2Style.setFont(Font.createSystemFont(Font.FACE_SYSTEM,Font.STYLE_BOLD, Font.SIZE_SMALL));
		infoLabel2.setSingleLineTextArea(false);
		infoLabel2.setEditable(false);
		// Not focusable, so focus cannot land on this text and goes to the link button instead.
		infoLabel2.setFocusable(false);

		infoLabel2.setSelectedStyle(infoLabel2Style);
		infoLabel2.setUnselectedStyle(infoLabel2Style);

		URLLabel = new Button( resBundle.getString("CLICK_HERE"));
		bottomContainer.addComponent(infoLabel2);
		bottomContainer.addComponent(URLLabel);
		//set link style
        Style urlLabelstyle = URLLabel.getStyle();
		urlLabelstyle.setBorder(Border.createEmpty());
		urlLabelstyle.setBgColor(BACKGROUND_COLOR);
		urlLabelstyle.setFgColor(TEXT_COLOR_PURPLE);
        urlLabelstyle.setFont(Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

        // Separate style for the focused and pressed states of the link: a grey background at
        // transparency 100 marks it as highlighted.
        Style urlLabelstyleFocus = new Style();
		urlLabelstyleFocus.setBgColor(HYPERLINK_FOCUS);
		urlLabelstyle.setBgColor(BACKGROUND_COLOR);
		urlLabelstyle.setFgColor(TEXT_COLOR_PURPLE);
		urlLabelstyleFocus.setBgTransparency(100);
        urlLabelstyleFocus.setFont(Font.createSystemFont(Font.FACE_SYSTEM,Font.STYLE_BOLD, Font.SIZE_SMALL));
		URLLabel.setFocusable(true);
		URLLabel.setSelectedStyle(urlLabelstyleFocus);
		URLLabel.setUnselectedStyle(urlLabelstyle);
		URLLabel.setPressedStyle(urlLabelstyleFocus);
		// actionPerformed recognises this button by comparing evt.getComponent() with URLLabel.
		URLLabel.addActionListener(this);

		// Anonymous editor subclass that adds or removes the Continue command as the content
		// length reaches or leaves MAX_CODE_LENGTH.
		inputNumberField = new ViberTextEdit()
		{
		    // Tracks whether Continue is on the form, so each add or remove is issued once per
		    // change of state and not on every keystroke.
		    private boolean isContinue = false;

		    public void inputAction( TextEditorProvider textEditor, int actions)
		    {
		        super.inputAction(textEditor, actions);
		        // Acts only when any of bits 1, 2 or 4 is set in actions; other events stop after
		        // the superclass has handled them.
		        if( ((actions & 1) > 0) || ((actions & 2) > 0) || ((actions & 4) > 0) )
		        {
		            Logger.print("== EnterCodeScreen::inputAction()");
		            // Null until the field sits in a form; in that case nothing is toggled.
		            final Form f = this.getComponentForm();
		            if(f != null)
		            {
		                if(getContent().length() == MAX_CODE_LENGTH)
		                {
		                    if(!isContinue)
		                    {
		                        Logger.print("Add Continue");
		                        // The command change is queued with callSerially so it runs on the
		                        // event thread; isContinue is set at once, so a second event
		                        // arriving before the queued run does not queue another add.
		                        Display.getInstance().callSerially(new Runnable()
		                            {
		                                public void run()
		                                {
		                                    f.addCommand(continueCommand);
		                                }
		                            });
		                        isContinue=true;
		                    }
		                }
		                else
		                {
		                    // Any other length, e.g. deleting one digit so 1234 becomes 123,
		                    // removes Continue if it was shown.
		                    if(isContinue)
		                    {
		                        Logger.print("Remove Continue");
		                        Display.getInstance().callSerially(new Runnable()
		                            {
		                                public void run()
		                                {
		                                    f.removeCommand(continueCommand);
		                                }
		                            });
		                        isContinue = false;
		                    }
		                }
		            }
		        }
		    }

		 // Repeats the length check when editing finishes, so the Continue state is right even if
		 // no matching input action fired.
		 public void onEditComplete(String text)
		 {
			 super.onEditComplete(text);
			 final Form f = this.getComponentForm();
	            if(f != null)
	            {
	                if(getContent().length() == MAX_CODE_LENGTH)
	                {
	                    if(!isContinue)
	                    {
	                        Logger.print("Add Continue");
	                        Display.getInstance().callSerially(new Runnable()
	                        {
	                            public void run()
	                            {
	                                f.addCommand(continueCommand);
	                            }
	                        });
	                        isContinue = true;
	                    }
	                }
	                else
	                    {
	                        if(isContinue)
	                        {
	                            Logger.print("Remove Continue");
	                            Display.getInstance().callSerially(new Runnable()
	                                {
	                                    public void run()
	                                    {
	                                        f.removeCommand(continueCommand);
	                                    }
	                                });
	                            isContinue = false;
	                        }
	                    }
	                }
	            }

		};

		inputNumberField.setEditable(true);
		// The DECIMAL constraint and a max size of 4 limit entry to a numeric code of at most four
		// characters.
		inputNumberField.setConstraint(TextArea.DECIMAL);
		inputNumberField.setMaxSize(MAX_CODE_LENGTH);

		mainContainer.addComponent(infoLabel1);
		mainContainer.addComponent(activationCodeText);

		mainContainer.addComponent(inputNumberField);

		this.addComponent(BorderLayout.NORTH, mainContainer);
		this.addComponent(BorderLayout.SOUTH, bottomContainer);

		// Creates both commands, but only Back is added here; Continue appears once four
		// characters are entered.
		initComands();

		this.addCommand(backCommand);
		// actionPerformed tells Back and Continue apart by object reference, not by command id.
		this.addCommandListener(this);
		show();
	}

  
    /**
     * Releases screen resources
     */
	public void release()
	{
		// Unhooks the listeners, clears components and commands, then drops references; afterwards
		// fields such as resBundle and inputNumberField are null, so nothing may use this screen
		// again.
		Logger.print("== EnterCodeScreen release");
		removeCommandListener(this);
		removeAll();
		removeAllCommands();
		URLLabel.removeActionListener(this);

        URLLabel = null;
        activationCodeText = null;
        infoLabel1 = null;
        infoLabel2 = null;
		inputNumberField = null;
		continueCommand = null;
        backCommand = null;
        resBundle = null;
        smsCatcher = null;
		errorMessage = null;
		syncWait = null;
		deinitialize(); 
	}

    public void initComands()
    {
    	// Ids 8 and 2 go to the LWUIT Command constructor; command handling here compares Command
    	// objects, not these ids.
    	continueCommand = new Command(resBundle.getString("CONTINUE_BUTTON"), 8 , 1);
		backCommand = new Command(resBundle.getString("BACK"), 2, 1);
    }

	/**
	 * This method handles the "Continue" button press event.
	 * 
	 */
	final void onContinueButtonPress()
	{
		Logger.print("== EnterCodeScreen::onContinueButtonPress");
		// The network request runs on a new thread so the event thread can show the waiting
		// dialog; that thread always ends by queueing onActivationComplete.
		new Thread()
		{
			public void run()
			{
				activatePhoneNumber();//success activation
			}
		}.start();
		// Shown after the worker starts; onActivationComplete dismisses it.
		WaitingScreen.showWaitingDialog(resBundle.getString("ACTIVATION"));
	}

	/**
	 * Runs from EventThread
	 */
	private void onActivationComplete()
	{
		Logger.print("== EnterCodeScreen::onActivationComplete");
		WaitingScreen.dismissWaitingDialog();

		// A null errorMessage means sendActivateRequest returned without throwing.
		if (errorMessage == null)
		{
			Logger.print("Successfull registration");
			// On success it stores app state 3, stops SMS listening, starts streaming, then queues
			// creation of DetailsScreen on the event thread.
			ViberSettings.getInstance().setAppState(3);
			if (smsCatcher != null)
				smsCatcher.stop();
			ViberApplicationManager.getInstance().startStreaming();
			Display.getInstance().callSerially(new Runnable()
			{
				public void run()
				{
					new DetailsScreen();
				}
			});
		}
		else
		{
			Logger.print("Registration error");
			// dialogTitle and errorMessage come from whichever catch branch fired; for example,
			// the request-failed exception gives INCORRECT_CODE with ENTER_CODE_AGAIN.
			showInfoDialog(dialogTitle, errorMessage, resBundle.getString("TRY_AGAIN"),null);
			// Cleared so the next attempt is judged only by its own outcome.
			errorMessage=null;
		}

	}    

	/**
	 * Runs from WorkerThread
	 */
	final void activatePhoneNumber()
	{		
		try
		{
			// Sends whatever the field holds; manual entry offers Continue only at four
			// characters, but a caught SMS code is sent at whatever length it arrived.
			ViberAPIFactory.getViberAPI().sendActivateRequest(inputNumberField.getContent());
		}
		catch (ViberIOException e)
		{
			dialogTitle = resBundle.getString("NO_SERVICE");
			errorMessage = resBundle.getString("VIBER_SERVICE_UNAVAILABLE");
			e.printStackTrace();
		}
		catch (ViberRequestFailedException e)
		{
			dialogTitle = resBundle.getString("INCORRECT_CODE");
			errorMessage = resBundle.getString("ENTER_CODE_AGAIN");
			e.printStackTrace();
		}
		catch (IOException e)
		{
			dialogTitle = resBundle.getString("NO_CONNECTIVITY");			
			errorMessage = resBundle.getString("NO_INTERNET_CONNECTION");
			e.printStackTrace();
		}
		catch (Exception e)
		{
			errorMessage = resBundle.getString("INTERNAL_ERROR");
			e.printStackTrace();
		}
		finally
		{
			// Because this is in finally, onActivationComplete is queued on the event thread
			// whether the request succeeded or any of the caught exceptions occurred.
			Display.getInstance().callSerially(new Runnable()
			{
				public void run()
				{
					onActivationComplete();
				}
			});
		}
	}

	/**
	 * Shows an alert with one button; pressing it releases the alert and shows this form again.
	 */
	private void showInfoDialog(String title, String info, String buttonText, final Displayable current)
	{
		final Alert alert = new Alert(title, info, null);
		final javax.microedition.lcdui.Command cmd = new javax.microedition.lcdui.Command(buttonText, javax.microedition.lcdui.Command.SCREEN, 1);
		alert.addCommand(cmd);
		alert.setCommandListener(new CommandListener()
		{
			
			public void commandAction(javax.microedition.lcdui.Command command, Displayable displayable) {
				if (command.equals(cmd))
				{
					alert.release();
					EnterCodeScreen.this.show();
				}				
			}
		});
		alert.show();
	}

	/**
	 * SMS listener that, when a code arrives, fills the field, stops listening, dismisses the
	 * waiting dialog under syncWait and queues the same path as pressing Continue.
	 */
	static class ActivationCodeCatcher extends SMSCatcher
	{
		final EnterCodeScreen screen;

		private ActivationCodeCatcher(EnterCodeScreen screen)
		{
			this.screen = screen;
		}

		public void onActivationCodeReceived(String activationCode)
		{
			// Ignores null or empty codes, and does nothing once release has cleared
			// inputNumberField.
			if (activationCode != null && activationCode.length() > 0 && screen.inputNumberField!=null)
			{
				screen.inputNumberField.setContent(activationCode);
				// Stops listening after the first code, so a second message cannot start another
				// activation.
				stop();
				// Same lock as the timer task, so the timer and the catcher cannot both be between
				// the isShown check and the dismiss at once.
				synchronized (screen.syncWait)
				{
					if (WaitingScreen.isShown())
					{
						WaitingScreen.dismissWaitingDialog();
					}
				}
				// onContinueButtonPress is queued on the event thread; it starts the worker and
				// shows the activation waiting dialog.
				Display.getInstance().callSerially(new Runnable()
				{
					public void run()
					{
						screen.onContinueButtonPress();
					}
				});
			}
		}
	}

	private void showWaitingActivationDialog()
	{
		// One-shot timer: if the waiting dialog is still up after ten seconds, no code arrived in
		// time, so it is dismissed and focus moves to the field for manual entry.
		Timer tmr = new Timer();
		tmr.schedule(new TimerTask()
		{
			public void run()
			{
				synchronized (syncWait)
				{
					if (WaitingScreen.isShown())
					{
						WaitingScreen.dismissWaitingDialog();
						setFocused(inputNumberField);
					}
				}
			}
		}, _10_SEC_DELAY);
		// Shown after the timer is scheduled; whichever of the timer or the catcher runs first
		// dismisses it.
		WaitingScreen.showWaitingDialog(resBundle.getString("WAITING_FOR_ACTIVATION"));
	}

	public void actionPerformed(ActionEvent evt)
	{
		Command cmd = evt.getCommand();
		// Back stops SMS listening, releases this screen, then opens SetupScreen.
		if (backCommand == cmd)
		{
			if (smsCatcher != null)
				smsCatcher.stop();
			release();
			new SetupScreen();
		}
		else if(continueCommand== cmd)
			onContinueButtonPress();
		else if (URLLabel == evt.getComponent())
		{
			// The link button asks the platform to open the voice activation URL from the API; a
			// ConnectionNotFoundException is only printed and logged.
			try
			{
				((MIDlet)Viber.getInstance()).platformRequest(ViberAPIFactory.getViberAPI().getVoiceActivationURL());

			}
			catch (ConnectionNotFoundException e)
			{
				e.printStackTrace();
				Logger.print(e.toString());
			}
		}
	}
}
