/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;

import java.util.Vector;

/** A focusable label that is pressed by fire or a tap and tells its action listeners when released. */
public class Button extends Label {
	private final Vector actionListeners = new Vector();
	private boolean pressedState;
	private int lastKey = -1;

	public Button() {
		this("");
	}

	public Button(String text) {
		super(text);
		setFocusable(true);
		// This stub fixes the look to a grey background, a one-pixel grey border and set padding,
		// unlike LWUIT, which takes a Button's styles from the current theme.
		Style s = getUnselectedStyle();
		s.setBgColor(0xE6E6E6);
		s.setBgTransparency(255);
		s.setBorder(Border.createLineBorder(1, 0x909090));
		s.setPadding(3, 3, 4, 4);
	}

	public void addActionListener(ActionListener l) {
		if (!actionListeners.contains(l)) {
			actionListeners.addElement(l);
		}
	}

	public void removeActionListener(ActionListener l) {
		actionListeners.removeElement(l);
	}

	public Style getStyle() {
		return pressedState ? getPressedStyle() : super.getStyle();
	}

	public void pressed() {
		pressedState = true;
		repaint();
	}

	public void released() {
		pressedState = false;
		repaint();
		ActionEvent ev = new ActionEvent(null, this, lastKey);
		Vector v = Component.copy(actionListeners);
		for (int i = 0; i < v.size(); i++) {
			((ActionListener) v.elementAt(i)).actionPerformed(ev);
		}
	}

	boolean usesGameAction(int gameAction) {
		return gameAction == Display.GAME_FIRE;
	}

	public void keyPressed(int keyCode) {
		if (Display.getInstance().getGameAction(keyCode) == Display.GAME_FIRE) {
			lastKey = keyCode;
			pressed();
		}
	}

	public void keyReleased(int keyCode) {
		if (pressedState && Display.getInstance().getGameAction(keyCode) == Display.GAME_FIRE) {
			lastKey = keyCode;
			released();
		}
	}

	public void pointerPressed(int x, int y) {
		lastKey = -1;
		pressed();
	}

	public void pointerReleased(int x, int y) {
		if (pressedState) {
			lastKey = -1;
			released();
		}
	}
}
