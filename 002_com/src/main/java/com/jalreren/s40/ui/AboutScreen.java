package com.jalreren.s40.ui;

import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;
import com.jalreren.s40.Viber;
import com.jalreren.s40.data.settings.ViberSettings;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ViberApplicationManager;

import java.io.IOException;

import javax.microedition.midlet.MIDlet;

/**
 * Show About Screen with a picture and information about Viber version and link to the Viber
 * site.
 */
public class AboutScreen extends Form implements ActionListener
{	
	// Icons for About screen	
	private static final String ABOUT_VIBER_LOGO = "/img/splash_screen_viber_logo.png";
	private static final String ABOUT_COPYRIGHT_IMG = "/img/copyright.png";
		
	// Colors for About screen
	private static final int ABOUT_BACKGROUND_COLOR = 0xF8F8F8;
	private static final int TEXT_COLOR_PURPLE = 0x9932CC;
	
	// Layout constants
	private static final int VIBER_LOGO_LEFT_MARGIN = 25;
	private static final int VIBER_LOGO_TOP_MARGIN = 10;
	
	// Resources
	private L10nResources resBundle = null;
	private static final String MIDLET_VERSION_PROPERTY = "MIDlet-Version";
		
	// Commands
	private Command backCmd = null;
	
	/**
	 * Creates the About Screen
	 */
	public AboutScreen(){				
		resBundle = ViberApplicationManager.getInstance().getResourceBundle();
		// show About screen
		initScreen();
		
		backCmd = new Command(resBundle.getString("BACK"), 2, 1);
		this.addCommand(backCmd);		
		
		this.addCommandListener(this);		
	}
	
	/**
	 * Initializes About screen
	 */
	private void initScreen(){
		Image splashLogo = null;
		Image copyrightImg = null;
		Label splashLogoLabel = null;
		Label versionLabel = null;
		Label copyrightsLabel = null;
		Label viberSiteLabel = null;

		setNativeTitle(resBundle.getString("VIBER"));
		this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		
		// Load icons
		try {
			  splashLogo =  Image.createImage(ABOUT_VIBER_LOGO);			  
			  copyrightImg = Image.createImage(ABOUT_COPYRIGHT_IMG);
		 } catch (IOException e) {
			 	Logger.print("Image not found");
			    e.printStackTrace();
		 }
		
			 // Set About screen background color
			  getStyle().setBgColor(ABOUT_BACKGROUND_COLOR);
			  
			  // Insert Label with Viber logo
			  splashLogoLabel = new Label();
			  // If either image failed to load, its variable is still null, so the label is built
			  // with no icon rather than aborting the screen.
			  splashLogoLabel.setIcon(splashLogo);
			  splashLogoLabel.getStyle().setBgTransparency(0);
			  splashLogoLabel.getStyle().setAlignment(Component.CENTER);
			  splashLogoLabel.getStyle().setMargin(Component.LEFT, VIBER_LOGO_LEFT_MARGIN);
			  splashLogoLabel.getStyle().setMargin(Component.TOP, VIBER_LOGO_TOP_MARGIN);
			  
			  
			  // Insert Label with Viber version
			  versionLabel = new Label();			  
			  versionLabel.getStyle().setFgColor(TEXT_COLOR_PURPLE);
			  versionLabel.getStyle().setBgTransparency(0);
			  versionLabel.getStyle().setAlignment(Component.CENTER);
			  // Push the version label down by a quarter of the height left under the logo. For
			  // example, a 320 px screen with a 120 px logo gives a 50 px top margin.
			  versionLabel.getStyle().setMargin(Component.TOP,(UIHelper.getScreenHeight(this) - splashLogoLabel.getPreferredH())/4);
			  
			  versionLabel.setText(resBundle.getString("VERSION") + " " + getApplicationVersion());
			  
			  // Insert Label with Viber site 
			  viberSiteLabel = new Label();			  
			  viberSiteLabel.getStyle().setFgColor(TEXT_COLOR_PURPLE);
			  viberSiteLabel.getStyle().setBgTransparency(0);
			  viberSiteLabel.getStyle().setAlignment(Component.CENTER);
			  viberSiteLabel.getStyle().setFont(Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,Font.SIZE_SMALL));
			  
			  viberSiteLabel.setText(resBundle.getString("VIBER_SITE"));
			  
			  // Insert Label with copyright sign
			  copyrightsLabel = new Label();
			  copyrightsLabel.setIcon(copyrightImg);
			  copyrightsLabel.getStyle().setBgTransparency(0);
			  copyrightsLabel.getStyle().setAlignment(Component.CENTER);
			  copyrightsLabel.getStyle().setMargin(Component.TOP,(UIHelper.getScreenHeight(this) - splashLogoLabel.getPreferredH() - versionLabel.getPreferredH() - viberSiteLabel.getPreferredH())/4);
			  
			  // Components are added in display order, top to bottom, under the Y-axis box layout.
			  this.addComponent(splashLogoLabel);
			  this.addComponent(versionLabel);
			  this.addComponent(viberSiteLabel);
			  this.addComponent(copyrightsLabel);
			  
			  // Constructing the screen is enough to display it; callers do not call show()
			  // themselves.
			  this.show();
	}

	/**
	 * Returns the MIDlet version; outside debug mode only the first two parts are kept
	 */
	private String getApplicationVersion()
	{
		String version = ((MIDlet)Viber.getInstance()).getAppProperty(MIDLET_VERSION_PROPERTY);
		
			// Outside debug mode the version is cut at its second dot, so "2.1.3" becomes "2.1". A
			// version with fewer than two dots is returned unchanged, because a missing first dot
			// makes the second search start at 0 and also return -1.
			if (!ViberSettings.getInstance().getDebugModeEnabled()) {	
				int firstDotInd = -1;
				int secondDotInd = -1;
				firstDotInd = version.indexOf(".");
				secondDotInd = version.indexOf(".", firstDotInd + 1);
				if (-1 != secondDotInd) {
					version = version.substring(0, secondDotInd);
				}
			}
		return version;
	}

	/**
	 * Handles events get from pressing Commands
	 * 
	 */
	public void actionPerformed(ActionEvent event)
	{
		// If Back command was pressed open More Screen
		if (event.getCommand().equals(backCmd))
		{
				// Navigation is done by constructing the target screen, matching how this screen
				// shows itself from its constructor.
				new MoreScreen();
		}
	}	
}
