/*
 * Stand-in for the phone's com.nokia.mid.ui.gestures.GestureListener (Nokia UI API): receives the
 * gestures recognised on a container's zones (see GestureRegistrationManager).
 */
package com.nokia.mid.ui.gestures;

public interface GestureListener {
	void gestureAction(Object container, GestureInteractiveZone zone, GestureEvent event);
}
