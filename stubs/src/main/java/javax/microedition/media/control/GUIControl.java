/*
 * Stand-in for MMAPI (JSR-135) javax.microedition.media.control.GUIControl, absent from
 * MicroEmulator 2.0.4.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control {

	/**
	 * MMAPI also has the constant USE_GUI_PRIMITIVE, absent here.
	 */
	Object initDisplayMode(int mode, Object arg);
}
