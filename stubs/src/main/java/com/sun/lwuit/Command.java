/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

/**
 * A command on a form's soft keys or menu. The type follows lcdui (2 BACK, 3 CANCEL, 6 STOP and
 * 7 EXIT go to the right soft key).
 */
public class Command implements ActionListener {
	private String name;
	private final int type;

	public Command(String name, int type, int priority) {
		this.name = name;
		this.type = type;
	}

	public String getCommandName() {
		return name;
	}

	public void setCommandName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	boolean isBack() {
		return type == 2 || type == 3 || type == 6 || type == 7;
	}

	public void actionPerformed(ActionEvent evt) {
	}

	public String toString() {
		return name;
	}
}
