/*
 * Wraps an LWUIT Dialog so callers can use it like a J2ME Alert. J2ME commands are converted to
 * LWUIT commands and kept in a table, and native LWUIT commands are kept in a list. Both sets are
 * added to the dialog only when it is shown. A J2ME CommandListener is adapted by finding the J2ME
 * command whose LWUIT counterpart fired. A dialog with no commands closes on a tap and notifies a
 * one-shot listener, and release() empties the dialog, drops both command stores and disposes it.
 */
package com.jalreren.s40.ui.components;

import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Font;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;
import com.jalreren.s40.Viber;
import com.jalreren.s40.util.Logger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

/**
 * Alert.java
 * A LWUIT dialog wrapper for use as a J2ME Alert
 */

public class Alert {
	private Dialog dialog = null;
	/**
	 * Keys are the wrapped J2ME commands and values are the LWUIT commands built from their label,
	 * type and priority; the listener adapter searches this table in reverse.
	 */
	private Hashtable commands = null;
	private Vector lwuitCommands = null;
	private TextArea textlbl = null;
	private ActionListener commandListener = null;
	private String text = null;
	Container mainCnt = null;
	IEmptyAlertListener listener = null;
	String title = null;
    /**
     * Top offset in pixels of the content container, doubled in layoutContainer when the title is
     * empty.
     */
    private final int TEXT_MARGIN = 10;
	
	/**
	 * Passing this to setTimeout leaves the dialog's timeout as it was.
	 */
	public static final int FOREVER = -1;
	
	public Alert(String title) {
		this.title = title;
		initialize();
	}
	
	public Alert(String title, String text, Image image) {
		this.title = title;
		initialize();
		setString(text);
		if(image != null) {
			Label imageLbl = new Label(image);
			mainCnt.addComponent(BorderLayout.WEST, imageLbl);
		}
	}
	
	private void initialize() {
		mainCnt = new Container();
		mainCnt.setScrollable(true);
		mainCnt.setScrollVisible(true);
		// A null title becomes "", so the Dialog gets a string and layoutContainer's empty check
		// also covers it.
		if(title == null) {
			title = "";
		}
		dialog = new Dialog(title) {

			public void pointerReleased(int[] x, int[] y) {
				if(getCommandCount() > 0) {
					super.pointerReleased(x, y);
				}
				else {
					/* a dialog without commands is dismissed by a tap */
					Alert.this.release();
					// The listener is cleared after firing, so it is called once per registration.
					if(listener != null) {
						listener.onClick();
						listener = null;
					}
				}
			}
			
			public void layoutContainer() {
				super.layoutContainer();

				/* offset the content from the top, twice as much when there is no title */
				int margin = TEXT_MARGIN;

				// Example: with title "Error" the content sits at y=10, and with an empty title at
				// y=20.
				if (title == null || title.equals("")) {
					margin += TEXT_MARGIN;
				}

				// Set after super.layoutContainer, because the layout pass would otherwise
				// overwrite the position.
				mainCnt.setY(margin);
			}
			
			protected void onShow() {
				Alert.this.onShow();
			}
			
		};
		dialog.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		dialog.setScrollable(false);
		textlbl = new TextArea();
		
		textlbl.setRows(2);
		
		Style textStyle = textlbl.getStyle();
		textStyle.setBorder(Border.createEmpty());
		textStyle.setBgColor(dialog.getStyle().getBgColor());
		textStyle.setAlignment(Label.CENTER);
		textStyle.setBgTransparency(0);
		// One Style object is shared by all states, so the text looks the same whether selected,
		// pressed or disabled.
		textlbl.setDisabledStyle(textStyle);
		textlbl.setPressedStyle(textStyle);
		textlbl.setSelectedStyle(textStyle);
		textlbl.setUnselectedStyle(textStyle);
		
		textlbl.setEditable(false);
		
		commands = new Hashtable();
		lwuitCommands = new Vector();
		mainCnt.setLayout(new BorderLayout());
		mainCnt.addComponent(BorderLayout.CENTER, textlbl);
		dialog.addComponent(mainCnt);
	}
	
	public void release() {
		dialog.removeAll();
		if(dialog.getCommandCount() > 0) {
			dialog.removeAllCommands();
		}
		textlbl = null;
		if(commands != null) {
			commands.clear();
		}
		commands = null;
		if(lwuitCommands != null) {
			lwuitCommands.removeAllElements();
		}
		lwuitCommands = null;
		if(commandListener != null) {
			dialog.removeCommandListener(commandListener);
		}
		dialog.dispose();
	}
	
	/* adds the wrapped J2ME commands first, then the LWUIT commands */
	final void onShow() {
		// Example: 2 wrapped J2ME commands and 1 LWUIT command give an array of 3. The first loop
		// fills indexes 0-1 in Hashtable enumeration order, and the second puts lwuitCommands
		// element 0 at index 2.
		Command[] cmdarray = new Command[commands.size()+lwuitCommands.size()];
		int i = 0;
		Enumeration elements = commands.elements();
		while(elements.hasMoreElements()) {
			cmdarray[i] = (Command)elements.nextElement();
			++i;
		}
		for(;i<cmdarray.length;++i) {
			cmdarray[i] = (Command)lwuitCommands.elementAt(i-commands.size());
		}
		for(i=0;i<cmdarray.length;++i) {
			dialog.addCommand(cmdarray[i]);
		}
	}
	
	public void addCommandListener(ActionListener l) {
		if(l != null) {
			dialog.addCommandListener(l);
		}
	}
	
	public void removeCommandListener(ActionListener l) {
		if(l != null) {
			dialog.removeCommandListener(l);
		}
	}
	
	public void addCommand(Command cmd) {
		lwuitCommands.addElement(cmd);
	}
	
	public void removeCommand(Command cmd) {
		if(cmd != null) {
			if(lwuitCommands.contains(cmd)) {
				lwuitCommands.removeElement(cmd);
			}
		}
	}

	public void registerEmptyAlertListener(IEmptyAlertListener l) {
		listener = l;
	}
	
	public void unregisterEmptyAlertListener(IEmptyAlertListener l) {
		if(listener != null && listener.equals(l)) {
			listener = null;
		}
	}
	
	public void setTextFont(Font font) {
		if(font != null) {
			textlbl.getStyle().setFont(font);
		}
	}

	public void setTitleFont(Font font) {
		if(font != null) {
			dialog.getTitleComponent().getStyle().setFont(font);
		}
	}
	
	public void addCommand(javax.microedition.lcdui.Command cmd) {
		// A new LWUIT command is built on each call, so adding the same J2ME command again
		// replaces its mapping.
		Command command = new Command(cmd.getLabel(), cmd.getCommandType(), cmd.getPriority());
		commands.put(cmd, command);
	}
	
	public void removeCommand(javax.microedition.lcdui.Command cmd) {
		Object command = commands.get(cmd);
		if(command != null) {
			if(commands.containsKey(cmd)) {
				commands.remove(cmd);
			}
		}
	}
	
	public String getString() {
		return text;
	}
	
	public void setCommandListener(final CommandListener l) {
		// Only one adapter exists at a time, and the previous one is detached before the new one
		// is made.
		if(commandListener != null) {
			dialog.removeCommandListener(commandListener);
		}
		commandListener = new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				// Commands added through addCommand(Command) have no key in the table, so cmd
				// stays null and they are not forwarded to the J2ME listener.
				if(event.getCommand() == null)
					return;
				Object key = null;
				javax.microedition.lcdui.Command cmd = null;
				Enumeration keys = commands.keys();
				while(keys.hasMoreElements()) {
					key = keys.nextElement();
					if(((Command)commands.get(key)).equals(event.getCommand())) {
						cmd = (javax.microedition.lcdui.Command)key;
						break;
					}
				}
				if(cmd != null) {
					// The current Displayable of the MIDlet is passed as the source, since the
					// LWUIT dialog is not a Displayable.
					l.commandAction(cmd, Display.getDisplay(Viber.getInstance()).getCurrent());							
				}
			}
			
		};
		dialog.addCommandListener(commandListener);
	}
	
	public void removeCommandListener(CommandListener l) {
		// The adapter is removed whatever listener is passed, and a failure is only logged.
		if(commandListener != null) {
			try {
				dialog.removeCommandListener(commandListener);
			}
			catch(Exception e) {
				Logger.print("No such listener");
			}
		}
	}
	
	public void setString(String str) {
		text = str;
		textlbl.setText(text);
	}
	
	public void setTimeout(int time) {
		if(time != FOREVER) {
			dialog.setTimeout(time);
		}
	}
	
	public void show() {
		// callSerially queues the show on the LWUIT event thread, so this method returns before
		// the dialog appears.
		com.sun.lwuit.Display.getInstance().callSerially(new Runnable() {
			
			public void run() {
				dialog.show();
			}
			
		});
		
	}
	
	public void setTitle(String title) {
		dialog.setTitle(title);
	}
	
	public String getTitle() {
		return dialog.getTitle();
	}
	
}
