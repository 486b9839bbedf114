package com.ui.listeners;

import com.ui.screen.ActionEvent;

/**
 * Receives actions: widget presses, list item actions and commands.
 */
public interface ActionListener {
	/**
	 * Called once per action; the event gives the source and command.
	 */
	void onAction(ActionEvent event);
}
