/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

import java.util.Vector;

/** Radio buttons of which at most one is selected. */
public class ButtonGroup {
	private final Vector buttons = new Vector();

	public ButtonGroup() {
	}

	public void add(RadioButton b) {
		buttons.addElement(b);
		b.group = this;
	}

	public int getButtonCount() {
		return buttons.size();
	}

	public int getSelectedIndex() {
		for (int i = 0; i < buttons.size(); i++) {
			if (((RadioButton) buttons.elementAt(i)).isSelected()) {
				return i;
			}
		}
		return -1;
	}

	public boolean isSelected() {
		return getSelectedIndex() >= 0;
	}

	public void setSelected(int index) {
		((RadioButton) buttons.elementAt(index)).setSelected(true);
	}

	void clearSelection() {
		for (int i = 0; i < buttons.size(); i++) {
			RadioButton b = (RadioButton) buttons.elementAt(i);
			b.group = null;
			b.setSelected(false);
			b.group = this;
		}
	}
}
