/*
 * Stand-in for the phone's com.nokia.mid.ui.IconCommand (Nokia UI API): a Command the phone shows
 * with an icon (one of its own, by number, or the app's images). MicroEmulator shows commands by
 * their label, so the icons are not kept.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class IconCommand extends Command {

	public IconCommand(String label, int commandType, int priority, int iconId) {
		super(label, commandType, priority);
	}

	public IconCommand(String label, Image icon, Image selectedIcon, int commandType, int priority) {
		super(label, commandType, priority);
	}
}
