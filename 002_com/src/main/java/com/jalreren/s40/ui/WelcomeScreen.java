package com.jalreren.s40.ui;

import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.ui.components.ViberResourceManager;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ViberApplicationManager;

/**
 * 
 * Create a new WelcomeScreen
 * 
 * Description: Displays the title of the screen, the begin text and a Continue button for 
 * the setup screen
 * 
 * Architecture:
 * -	initialize objects and set the parameters
 * -	set fonts, paints for title, for main text
 * 
 */
public class WelcomeScreen extends Form implements ActionListener {
	
	private TextArea welcomeToViberText, text, readPrivacyPolicy;

	private Command continueCmd = null, exitCmd = null;
	
	private static final int BACKGROUND_COLOR = 0xF4F4F4;

	private static final int TEXT_COLOR_BLACK = 0x000000;
	private static final int TEXT_COLOR_PURPLE = 0x4B0082;
	private static final int TEXT_COLOR_GREY = 0x808080;
	
	private static final int MULTI_ROW = 2;
	private static final int MULTI_COLUMN = 50;
	
	private L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();
	private ViberResourceManager resMgr = ViberApplicationManager.getInstance().getResourceManager();

	/**
	 * Creates a new WelcomeScreen object
	 */
	public WelcomeScreen() {
		Logger.print("== WelcomeScreen entered");
		init();
		initCommands();
	}

	/**
	 * Initialize welcome screen elements, set title, align to main frame. Separated by
	 * two rows in order to text be in different rows
	 * 
	 */
	private void init() {
		setScrollable(false);
		setScrollVisible(false);
		setNativeTitle(resBundle.getString("VIBER_SETUP"));
		getStyle().setBgColor(BACKGROUND_COLOR);
		setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		
		/* Header element style */
		Style textStyle = new Style();
		// Transparency 0 lets the form's background colour show through behind every text area.
		textStyle.setBgTransparency(0);
		textStyle.setFgColor(TEXT_COLOR_PURPLE);
		// Header font size comes from the resource manager, while the body and footer use a fixed
		// size of 8.
		textStyle.setFont(Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, resMgr.WELCOME_SCREEN_HEAD_SIZE.getSize()));
		
		welcomeToViberText = new TextArea(resBundle.getString("WELCOME"));
		welcomeToViberText.setFocusable(false);	
		setupText(welcomeToViberText, textStyle);
		welcomeToViberText.getStyle().setMargin(0, 0, 0, 0);
		
		/* Welcome text element style */
		text = new TextArea(resBundle.getString("WELCOME_DESCRIPTION_P1") + "\n " 
				+ resBundle.getString("WELCOME_DESCRIPTION_P2"), MULTI_ROW, MULTI_COLUMN);
		// One Style object is reused for all three text areas; this is safe only because
		// applyStyle copies its fields and builds a new font rather than sharing the object.
		textStyle.setFgColor(TEXT_COLOR_BLACK);
		textStyle.setFont(Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 8));
		text.setFocusable(false);
		setupText(text, textStyle);
		text.getStyle().setMargin(0, 0, 0, 0);

		/* Bottom text element style */
		StringBuffer bottomText = new StringBuffer();
		bottomText.append(resBundle.getString("READ_PRIVACY_POLICY"))
												.append(" ")
												.append(resBundle.getString("PRIVACY_POLICY"));
		readPrivacyPolicy = new TextArea(bottomText.toString(), MULTI_ROW, MULTI_COLUMN);
		
		textStyle.setFgColor(TEXT_COLOR_GREY);
		textStyle.setFont(Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 8));
		readPrivacyPolicy.setFocusable(false);
		setupText(readPrivacyPolicy, textStyle);
		readPrivacyPolicy.getStyle().setMargin(0, 0, 0, 0);

		// Shown before initCommands runs, so the commands are added to a form that is already
		// visible.
		show();
	}

	/**
	 * Input commands:
	 * EXIT - exits the application
	 * CONTINUE - opens the setup screen
	 * 
	 * on CONTINUE initialize setup screen else exit 
	 */
	private void initCommands() {
		// Type 8 with priority 0 and type 7 with priority 1 place Continue ahead of Exit when the
		// platform orders soft keys.
		continueCmd = new Command(resBundle.getString("CONTINUE_BUTTON"), 8, 0);
		exitCmd = new Command(resBundle.getString("EXIT"), 7, 1);
		
		addCommand(continueCmd);
		addCommand(exitCmd);

		addCommandListener(this);
	}

	/**Applies the given style to the given component.
	 * 
	 * @param component the component to which the style will be applied
	 * @param style the new style
	 */
	private void applyStyle(Component component, Style style) {
		Style curStyle = component.getStyle();
		curStyle.setBgTransparency(style.getBgTransparency());
		curStyle.setFgColor(style.getFgColor());
		curStyle.setBorder(Border.createEmpty());
		curStyle.setFont(Font.createSystemFont(
				style.getFont().getFace(), style.getFont().getStyle(), style.getFont().getSize())
						);
		curStyle.setAlignment(Component.CENTER);

		// The same Style instance is set for selected, unselected and pressed states, so later
		// changes to one state change all three.
		component.setSelectedStyle(curStyle);
		component.setUnselectedStyle(curStyle);
		component.setPressedStyle(curStyle);
	}
	
	/**
	 * Setup TextArea passed by parameter with the needed settings
	 * 
	 * @param text
	 * 			the TextArea element
	 * @param style
	 * 			new text style
	 * 
	 */
	private void setupText(TextArea text, Style style) {
		text.setEditable(false);
		applyStyle(text, style);		
		addComponent(text);
	}

	/**
	 * Input commands:
	 * EXIT - exits the application
	 * CONTINUE - opens the setup screen
	 */
	public void actionPerformed(ActionEvent event) {
		// Commands are matched by reference, so only the two instances created in initCommands
		// trigger an action.
		if (event.getCommand() == exitCmd) {
			release();
			Display.getInstance().exitApplication();
		} else if (event.getCommand() == continueCmd) {
			// The listener is detached before the setup screen opens so a second press on this
			// form cannot start another transition.
			release();
			new SetupScreen();
		}
	}
		
	/**
	 * Unregister the CommandListener for the Command objects
	 */
	private void release() {
		removeCommandListener(this);
	}

}
