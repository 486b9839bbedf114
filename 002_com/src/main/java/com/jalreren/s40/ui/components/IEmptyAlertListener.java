/*
 * Declares a single no-argument onClick callback for implementors.
 */
package com.jalreren.s40.ui.components;

public interface IEmptyAlertListener {
	public void onClick();
}
