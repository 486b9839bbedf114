/*
 * Takes focus away from the native editor of the screen's input item whenever any component gains
 * focus.
 */
package com.jalreren.s40.chat;

import com.ui.listeners.InputListener;
import com.b.a.textfield.Component;
import com.b.a.textfield.NativeTextField;

final class FocusListener implements InputListener {

	private final ConversationScreen screen;

	FocusListener(final ConversationScreen screen) {
		this.screen = screen;
	}

	public final void onItemFocused(final Component comp) {
		NativeTextField textField = (NativeTextField) ConversationScreen.getInputItem(screen);
		textField.editor.setFocus(false);
	}

	/**
	 * Losing focus needs no action and is left empty.
	 */
	public final void onItemUnfocused(final Component comp) {

	}
}
