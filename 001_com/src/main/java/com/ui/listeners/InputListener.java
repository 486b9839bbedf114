package com.ui.listeners;

import com.b.a.textfield.Component;

/**
 * Told when a component gains or loses the focus.
 */
public interface InputListener {
	/**
	 * Called when a component gets the focus; the next method is called when it loses it.
	 */
	void onItemFocused(Component component);

	void onItemUnfocused(Component component);
}
