/*
 * Displays a picture message full screen with stepwise zoom, forwarding and deletion. The
 * constructor hands init and show to the UI thread through callSerially. init loads the image from
 * the message URL. If the image's long side exceeds a reference size by at least ACCEPTANCE
 * pixels, it is resized to fit and zoom commands are added. zoomState then moves between 0 and
 * ZOOM_NUMBER, and each step resizes the original file and swaps the label's icon. Back, forward
 * and delete all call release, which clears components, commands, the listener and the paths
 * before the next screen opens.
 */
package com.jalreren.s40.ui;

import com.sun.lwuit.Command;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.jalreren.s40.Viber;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.DataManagerFactory;
import com.jalreren.s40.data.PictureMessage;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.ui.components.Alert;
import com.jalreren.s40.ui.components.ContextMenu;
import com.jalreren.s40.ui.contacts.ContactScreen;
import com.jalreren.s40.ui.conversationscreen.ConversationScreen;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.ViberApplicationManager;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class ViewPhotoScreen extends Form implements ActionListener {

	private Conversation conversation = null;

	private PictureMessage message = null;

	/**
	 * The file currently shown, either the original or a resized copy; delete removes the file at
	 * this path.
	 */
	private String path;

	/**
	 * The original file; every resize is derived from it rather than from the previous step.
	 */
	private String initialPath = null;

	private Image image = null;

	private Label imageLbl = null;

    private Command deleteCmd = null;

	private Command backCmd = null;

    private Command forwardCmd = null;

	private Command scalePlus = null;

	private Command scaleMinus = null;
	
	private L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();

	/**
	 * Zoom level, from 0 (fitted to screen) up to ZOOM_NUMBER.
	 */
	private int zoomState = 0;

	/**
	 * Pixels added to the long side per zoom step, computed in initImage.
	 */
	private int delta = 0;

	/**
	 * startW and startH hold the fitted size at zoom level 0, the base for every later step.
	 */
	private int startW = 0;

	private int startH = 0;

	private static final int ZOOM_NUMBER = 4;

	private final int ACCEPTANCE = 2;

	private final int QUALITY = 85;

	private final int MARGIN = 10;

	private boolean isTouch = Viber.isTouchScreenDevice();
	
	private boolean isVertical = false;

	public ViewPhotoScreen(PictureMessage message, Conversation conversation) {
		this.message = message;
		this.conversation = conversation;
		this.path = this.initialPath = message.getImageURL();
		
        try {
        	Display.getInstance().callSerially(new Runnable() {
				public void run() {
		        	ViewPhotoScreen.this.init();
		        	ViewPhotoScreen.this.show();
				}
			});
        } catch (Exception e) {
            Logger.print("ViewPhotoScreen:" + e.getMessage());
        }		
	}

	private void init() {
		initCommands();
		int w = Display.getInstance().getDisplayWidth();
		// Always subtract menubar height!!!
		int h = UIHelper.getScreenHeight(this);
		// Touch devices compare the image against the usable height; other devices compare it
		// against the display width.
		int standartSize = (isTouch) ? h : w;
		
		image = MediaContentHelper.getImageFromFile(this.initialPath);
		// A square image counts as horizontal.
		isVertical = image.getHeight() > image.getWidth();
		
		int maxSize = isVertical ? image.getHeight() : image.getWidth();
		// Example on a non-touch display 240 wide: a 250x200 image overshoots by 10, which is at
		// least 2, so it is resized and gets zoom commands. A 241x200 image overshoots by 1 and is
		// shown as is with only back, forward and delete.
		if ((maxSize > standartSize) && ((maxSize - standartSize) >= ACCEPTANCE)) {
			scaleMinus = new Command("-", 2, 1);
			scalePlus = new Command("+", 1, 1);
			// At zoom level 0 the plus and back commands are offered; back is swapped for minus
			// once zoomed in.
			updateCommands(backCmd);
			path = initImage(w, h);
			image = MediaContentHelper.getImageFromFile(this.path);
		} else {
			Command[] cmds = { backCmd, forwardCmd, deleteCmd };
			changeCommands(cmds);
		}
		addCommandListener(this);
		imageLbl = new Label();
		imageLbl.setIcon(image);
		addComponent(imageLbl);
		zoomState = 0;
	}

	private void initCommands() {
        deleteCmd = new Command(resBundle.getString("DELETE"), 1, 2);
		forwardCmd = new Command(resBundle.getString("FORWARD_VIA_VIBER"), 1, 2);
		backCmd = new Command(resBundle.getString("BACK"), 2, 1);
	}

	private void updateCommands(Command cmd) {
		Command[] cmds = { scalePlus, cmd, forwardCmd, deleteCmd };
		changeCommands(cmds);
	}

	public void actionPerformed(final ActionEvent event) {
		final Command cmd = event.getCommand();
		if (cmd == null) {
			return;
		}
		if (cmd == backCmd) {
			release();
			new ConversationScreen(conversation, true);
		} else if (cmd == scalePlus) {
			// scale returns false at either limit. Commands change only on the first step up, from
			// 0 to 1, and the last step down, back to 0.
			if (scale(true) && zoomState == 1) {
				updateCommands(scaleMinus);
			}
		} else if (cmd == scaleMinus) {
			if (scale(false) && zoomState == 0) {
				updateCommands(backCmd);
			}
        } else if (cmd == forwardCmd) {
    		final String group = resBundle.getString("GROUP");
    		final String contact = resBundle.getString("CONTACT");
        	String[] items = new String[]{group, contact};
        	// Picking either entry releases this screen before opening the contact screen with the
        	// message; the menu itself is shown on the UI thread.
        	final ContextMenu cMenu = new ContextMenu(resBundle.getString("FORWARD_TO"), items);
        	cMenu.setContextMenuListener(new ContextMenu.ContextMenuListener() {
				public void actionOnItemPerformed(String item) {
					cMenu.dispose();
					if (item.equals(contact)) {
						release();
	        			new ContactScreen(7, conversation, message);
					} else if (item.equals(group)) {
						release();
	        			new ContactScreen(8, conversation, message);
					}
				}});
        	Display.getInstance().callSerially(new Runnable() {
        		public void run() {
        	    	cMenu.show();
        		}});
        } else if (cmd == deleteCmd) {
			final Alert alert = new Alert(null);
			alert.setString(resBundle.getString("DELETE_PICTURE_ALERT"));
			final javax.microedition.lcdui.Command cancelCmd = new javax.microedition.lcdui.Command(resBundle.getString("CANCEL"), 3, 1);
			// This lcdui command is local and shadows the field of the same name, and the c ==
			// deleteCmd check below compares against this local one.
			final javax.microedition.lcdui.Command deleteCmd = new javax.microedition.lcdui.Command(resBundle.getString("DELETE"), 4, 1);
			alert.addCommand(cancelCmd);
			alert.addCommand(deleteCmd);
			alert.setCommandListener(new CommandListener() {
			public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
				alert.release();
				if (c == deleteCmd) {
					try {
						// The message is removed from the data store before its file. If either
						// throws, the error is logged and this screen stays open.
						DataManagerFactory.getDataManager().deleteMessage(message);
						MediaContentHelper.deleteFile(path);
			       		release();
			       		new ConversationScreen(conversation, true);
				    } catch (Exception retEx){
				        Logger.print("Exception occured while deleting " + retEx.getMessage());
				    }
				}
			}});
		    alert.show();
        }
	}

	private void release() {
		removeAll();
		removeAllCommands();
		removeCommandListener(this);
		path = null;
		initialPath = null;
		image = null;
	}

	/**
	 * Example for a vertical image with startH 290 and delta 77: going from level 0 to 1 gives
	 * newH 367 and newW = 367 / 290 * startW. Stepping up to ZOOM_NUMBER - 1 loads the original
	 * file unresized and leaves the scroll flags as they were.
	 */
	private boolean scale(boolean plus) {
		if ((zoomState >= ZOOM_NUMBER) && plus) {
			return false;
		}
		if ((zoomState <= 0) && !plus) {
			return false;
		}
		if (plus) {
			zoomState++;
		} else {
			zoomState--;
		}

		if (plus && (zoomState == ZOOM_NUMBER - 1)) {
			path = this.initialPath;
		} else {
			int newH;
			int newW;
			if (isVertical) {
				newH = this.startH + this.zoomState * this.delta;
				newW = (int) ((float)newH / (float) this.startH * this.startW);
			} else {
				newW = this.startW + this.zoomState * this.delta;
				newH = (int) ((float)newW / (float) this.startW * this.startH);
			}
			path = MediaContentHelper.resizeImage(this.initialPath, newW, newH, QUALITY);
			
			// Widths are compared against the display width, heights against the usable height.
			if (newW > Display.getInstance().getDisplayWidth()) {
				this.setScrollableX(true);
			} else {
				this.setScrollableX(false);				
			}
			if (newH > UIHelper.getScreenHeight(this)) {
				this.setScrollableY(true);
			} else {
				this.setScrollableY(false);
			}			
		}
		// The file is read on the calling thread; only the icon swap and repaint run on the UI
		// thread.
		this.image = MediaContentHelper.getImageFromFile(path);
    	Display.getInstance().callSerially(new Runnable() {
    		public void run() {
    			imageLbl.setIcon(image);
    			repaint();
    		}});
		return true;
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (isScrollableX() || isScrollableY()) {
			paintScrollbars(g);
		}
	}
	
	protected void paintScrollbars(Graphics g) {
		super.paintScrollbars(g);
	}

	/**
	 * Example for a vertical image 300x600 on a usable height of 300: h = 290, w = 300 * 300 / 600
	 * = 150, and delta = (600 - 290) / 4 = 77 after truncation. When delta truncates to 0, the
	 * original path is returned, but startW and startH are still set.
	 */
	private String initImage(int displayW, int displayH) {
		
		int imageW = this.image.getWidth();
		int imageH = this.image.getHeight();
		int h, w;
		if (isVertical) {
			h = displayH - MARGIN; 
			w = (int) ((imageW * (float) displayH) / imageH);
			this.delta = (int)((float)(imageH - h) / ZOOM_NUMBER);
		} else {
			w = displayW - MARGIN; 
			h = (int) ((imageH * (float) displayW) / imageW);
			this.delta = (int)((float)(imageW - w) / ZOOM_NUMBER);
		}
		
		this.startH = h;
		this.startW = w;
		if (this.delta == 0) {
			return this.initialPath;
		}
		return MediaContentHelper.resizeImage(this.initialPath, w, h, QUALITY);		
	}
}
