/*
 * Stand-in for the phone's com.nokia.mid.ui.orientation.Orientation (Nokia UI API): the display's
 * orientation, taken from the size of the current screen (or, with none, of the emulator's
 * display): 1 portrait (not wider than high), 2 landscape. In MicroEmulator a resizable device
 * (--resizableDevice w h) turns by resizing its window.
 */
package com.nokia.mid.ui.orientation;

import javax.microedition.lcdui.Displayable;

import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;

import com.nokia.mid.ui.OverlayDisplay;

public class Orientation {

	public static int getDisplayOrientation() {
		Displayable current = OverlayDisplay.current();
		if (current != null) {
			return current.getWidth() > current.getHeight() ? 2 : 1;
		}
		DeviceDisplay display = DeviceFactory.getDevice() == null ? null : DeviceFactory.getDevice().getDeviceDisplay();
		return display != null && display.getFullWidth() > display.getFullHeight() ? 2 : 1;
	}
}
