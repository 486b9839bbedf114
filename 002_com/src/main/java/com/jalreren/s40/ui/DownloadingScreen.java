/*
 * Shows a black full-screen placeholder for a conversation: the default thumbnail with a localized
 * "Downloading..." caption below it, and a single Back command. Choosing Back defers work to the
 * LWUIT event thread, which builds a ConversationScreen for the same conversation and then empties
 * this form of its components and commands.
 */
package com.jalreren.s40.ui;

import com.sun.lwuit.Command;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.ui.components.ViberResourceManager;
import com.jalreren.s40.ui.conversationscreen.ConversationScreen;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ViberApplicationManager;

public class DownloadingScreen extends Form{
	private L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();
	
	public DownloadingScreen(final Conversation conversation){
		Logger.print("== DownloadingScreen entered");
		setNativeTitle(resBundle.getString("VIBER"));
		setLayout(new BorderLayout());
		getStyle().setBgColor(0x0);
		
		ViberResourceManager resMgr = ViberApplicationManager.getInstance().getResourceManager();
		// The caption shares the label with the thumbnail icon; Label.BOTTOM puts the text under
		// the image, and the center alignment keeps both in the middle of the BorderLayout center
		// area.
		Label downloadingLbl = new Label(resMgr.DEFAULT_THUMBAIL.getBmp());
		downloadingLbl.setText(resBundle.getString("DOWNLOADING")+"...");
		downloadingLbl.setTextPosition(Label.BOTTOM);
		downloadingLbl.getStyle().setAlignment(Label.CENTER);
		downloadingLbl.getStyle().setFgColor(0xffffff);
		downloadingLbl.getStyle().setBgColor(0x0);
		addComponent(BorderLayout.CENTER, downloadingLbl);
		
		final Command backCmd = new Command(resBundle.getString("BACK"), 1,1);
		addCommand(backCmd);
		
		addCommandListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				// Only command events are handled, and only the Back command triggers the return.
				if(event.getCommand() != null){
					Command cmd = event.getCommand();
					if(cmd == backCmd){
						// callSerially runs the screen switch later on the event thread, after
						// this command event has finished being handled.
						Display.getInstance().callSerially(new Runnable() {
							public void run() {
								new ConversationScreen(conversation, true);
								// This form is cleared only after the conversation screen has been
								// constructed.
								DownloadingScreen.this.removeAll();
								DownloadingScreen.this.removeAllCommands();
							}
						});
					}
				}
			}
		});
	}
}
