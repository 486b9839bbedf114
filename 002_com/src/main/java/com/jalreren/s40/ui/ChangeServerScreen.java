package com.jalreren.s40.ui;

import com.sun.lwuit.ButtonGroup;
import com.sun.lwuit.Command;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.RadioButton;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;
import com.jalreren.s40.data.settings.ViberSettings;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.ui.components.ColoredLabel;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ViberApplicationManager;

/**
 * This class represents the screen which allows to change the server to which application is connected.
 */
public class ChangeServerScreen  extends Form implements ActionListener
{
		
	// Keys
	private static final int KEY_UP = -1;
	private static final int KEY_DOWN = -2;

	// Size constants
	private static final int RADIO_BUTTON_HEIGHT = 40;
	
	// UI components
    private Label topLbl = null;
    private RadioButton[] radioButtons = null;
    private ButtonGroup radioGroup = null;

    private Command selectCmd = null;	
    private Command backCmd = null;	
	
	private String prevFormName = null;
	
	// Resource Bundle
	private L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();

	// Current selected Viber server from settings
	private int currentViberServer;
	
	/**
	 * Constructor for ChangeServerScreen
	 * @param prevFormName
	 */
	public ChangeServerScreen(String prevFormName)
	{
		Logger.print("== ChangeServerScreen entered");
			
		this.prevFormName = prevFormName;
		
		setNativeTitle(resBundle.getString("CHANGE_SERVER"));
		
		init();
		initCommands();
		
		show();
	}
	
	/**
	 * Performs actions in response to button presses
	 */
	public void actionPerformed(ActionEvent event)
	{
		Command cmd = event.getCommand();
		if (null != cmd)
		{
			if (cmd == selectCmd)
			{
				changeServerAction();
			}
			else if (cmd == backCmd)
			{
				if (null != prevFormName)
				{
					try
					{
						// The previous screen is recreated by reflection from its fully qualified
						// class name. It needs a public no-argument constructor that displays
						// itself.
						Class prevFormClass = Class.forName(prevFormName);
						prevFormClass.newInstance();
						// The listener is detached only after the previous form was created; on
						// failure this screen stays active.
						release();
					}
					catch (Exception e)
					{
						// Cannot open the previous form
						System.out.println("ChangeServerScreen.actionPerformed(): Cannot create previous Form Class: " + e );
					}
				} 
			}
		}
	}
	
	/**
	 * Changes the Viber server to which the app is connected and
	 * exits the app.
	 */
	private void changeServerAction()
	{
			// With no radio button selected, Select does nothing.
			if (this.radioGroup.isSelected())
			{
					// The stored server is the radio position, so the button order in init() must
					// match the server numbering used by the settings.
					ViberSettings.getInstance().setViberServer(radioGroup.getSelectedIndex());
					// The setting is saved before the application is deactivated and exited, so
					// the new server applies on the next start.
					ViberApplicationManager.getInstance().deactivateApplication();
					this.release();
					// Exit app
					Display.getInstance().exitApplication();
					
			}
	}
	
	/**
	 * Creates the UI components
	 */
	private void init()
	{
		this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

		topLbl = new ColoredLabel(resBundle.getString("SELECT_VIBER_SERVER"), 0);
		addComponent(topLbl);

		radioGroup = new ButtonGroup();
		radioButtons = new RadioButton[]{
				new RadioButton(resBundle.getString("PRODUCTION")),
				new RadioButton(resBundle.getString("INTEGRATION")),
				new RadioButton(resBundle.getString("DEVELOPMENT"))
				
		};
		for (int i = 0; i < radioButtons.length; i++) 
		{
			radioButtons[i].setPreferredH(RADIO_BUTTON_HEIGHT);
			radioGroup.add(radioButtons[i]);
			addComponent(radioButtons[i]);
		}
		
		currentViberServer = ViberSettings.getInstance().getViberServer();			
		// A stored value outside the button range leaves no button selected or focused.
		if(currentViberServer < radioGroup.getButtonCount()){
			radioGroup.setSelected(currentViberServer);
			radioButtons[currentViberServer].setFocus(true);
		}
	}
	
	/**
	 * Creates the commands available on this form
	 */
	private void initCommands()
	{
		selectCmd = new Command(resBundle.getString("SELECT"), 4, 1);
		backCmd = new Command(resBundle.getString("BACK"), 2, 1);

		this.addCommand(selectCmd);
		this.addCommand(backCmd);
		this.addCommandListener(this);
	}
	
	/**
	 * Detaches this screen from its commands.
	 */
	private void release()
	{
		removeCommandListener(this);
	}
	
	/**
	 * Up/down keys move the radio selection, wrapping around at the ends
	 */
	public void keyPressed(int keyCode)
	{
		// The default key handling runs first; the radio selection is then set explicitly.
		super.keyPressed(keyCode);
		
		// Process up/down button presses
		if (keyCode == KEY_UP || keyCode == KEY_DOWN)
		{
			// With nothing selected the index is -1, so Up wraps to the last button and Down goes
			// to the first.
			int selectedIdx = radioGroup.getSelectedIndex();
			if (keyCode == KEY_UP)
			{	
				if (--selectedIdx < 0)
					selectedIdx = radioGroup.getButtonCount() - 1;
			}
			else
			{
				if (++selectedIdx > (radioGroup.getButtonCount() -1))
					selectedIdx = 0;
			}
			radioGroup.setSelected(selectedIdx);
		}
	}
}
