/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.plaf.Style;

import java.util.Vector;

/** The soft-key bar of a form: the left and right soft buttons naming what the keys do. */
public class MenuBar extends Container {
	private final Form form;
	private final Button left = new Button("");
	private final Button right = new Button("");

	MenuBar(Form form) {
		super(new BorderLayout());
		this.form = form;
		Style s = getUnselectedStyle();
		s.setBgColor(Form.TITLE_BG);
		s.setBgTransparency(255);
		init(left);
		init(right);
		addComponent(BorderLayout.WEST, left);
		addComponent(BorderLayout.EAST, right);
	}

	private static void init(Button b) {
		b.setFocusable(false);
		Style s = b.getUnselectedStyle();
		s.setFgColor(0xffffff);
		s.setBgTransparency(0);
		s.setBorder(null);
	}

	/** Empty when the form has no commands. */
	protected Dimension calcPreferredSize() {
		return form.getCommandCount() == 0 ? new Dimension(0, 0) : super.calcPreferredSize();
	}

	void update() {
		Vector m = form.menuCommands();
		left.setText(m.size() == 0 ? "" : m.size() == 1 ? ((Command) m.elementAt(0)).getCommandName() : "Options");
		Command back = form.backCommand();
		right.setText(back == null ? "" : back.getCommandName());
	}

	Button getSoftButton(int index) {
		return index == 0 ? left : right;
	}
}
