/*
 * Keeps a set of listeners and fires events to them on the UI thread. Each fire method copies the
 * listener vector into an array typed for that event under the object's lock. It stores the array
 * and the payload in shared fields, builds a DispatchTask that copies both, queues it with
 * callSerially and clears the fields. Delivery goes to the listeners registered at fire time and
 * runs after the fire call returns. Registered listeners must be of the type the fire method casts
 * to.
 */
package com.ui.screen;

import com.ui.listeners.ActionListener;
import com.ui.listeners.Event;
import com.ui.listeners.InputListener;
import com.ui.listeners.ScrollListener;
import com.b.a.textfield.Component;

import java.util.Vector;

/**
 * Helper class to dispatch events to listeners, always wrapped in a
 * runnable and dispatched to Ui thread using callSerially()
 */
public final class EventDispatcher {

	private boolean dispatching;
	/**
	 * Payload and snapshot hold an event only between being set in a fire method and being copied
	 * by the DispatchTask constructor.
	 */
	private Object payload;
	/**
	 * Created on the first addListener; until then every fire method returns at once.
	 */
	private Vector listeners;
	private Object[] snapshot;

	public EventDispatcher() {
		dispatching = false;
		new DispatchTask(this);
	}

	public final synchronized void addListener(Object toAdd) {
		if (listeners == null) {
			listeners = new Vector();
		}
		// Vector.contains compares with equals, so adding the same listener twice keeps one entry.
		if (!listeners.contains(toAdd)) {
			listeners.addElement(toAdd);
		}
	}

	public final synchronized void removeListener(Object toRemove) {
		if (listeners != null) {
			listeners.removeElement(toRemove);
		}
	}

	public final void fireIntPair(int a, int b) {
		if (listeners == null || listeners.size() == 0) {
			return;
		}
		Event[] array;

		// The lock matches addListener and removeListener, so the copy sees the vector in one
		// consistent state; a listener of another type makes the cast throw ClassCastException.
		synchronized (this) {
			array = new Event[listeners.size()];
			for (int i = 0; i < array.length; i++) {
				array[i] = (Event) listeners.elementAt(i);
			}
		}
		this.snapshot = array;
		// Stored reversed as {b, a}, so listeners get notifyEvent(b, a).
		this.payload = new int[] { b, a };

		ScreenManager.getInstance();
		// The task constructor reads snapshot and payload, so both must be set before this line;
		// clearing them afterwards does not affect the queued task.
		ScreenManager.runOnUiThread(new DispatchTask(this));

		snapshot = null;
		payload = null;
	}

	public final void fireClick(ActionEvent e) {
		if (listeners == null || listeners.size() == 0) {
			return;
		}
		ActionListener[] array;

		synchronized (this) {
			array = new ActionListener[listeners.size()];
			for (int i = 0; i < array.length; i++) {
				array[i] = (ActionListener) listeners.elementAt(i);
			}
		}
		this.snapshot = array;
		this.payload = e;
		ScreenManager.getInstance();
		ScreenManager.runOnUiThread(new DispatchTask(this));

		snapshot = null;
		payload = null;
	}

	public final void fireScrollEvent(int oldPosition, int currentPosition) {
		if (listeners == null || listeners.size() == 0) {
			return;
		}
		ScrollListener[] array;

		synchronized (this) {
			array = new ScrollListener[listeners.size()];
			for (int i = 0; i < array.length; i++) {
				array[i] = (ScrollListener) listeners.elementAt(i);
			}
		}
		this.snapshot = array;
		// The payload {old, current} becomes the two arguments of onSelectionChanged in that
		// order, e.g. moving from row 2 to row 5 gives (2, 5).
		this.payload = new int[] { oldPosition, currentPosition };
		ScreenManager.getInstance();
		ScreenManager.runOnUiThread(new DispatchTask(this));

		snapshot = null;
		payload = null;
	}

	public final void fireItemEvent(Component source) {
		if (listeners == null || listeners.size() == 0) {
			return;
		}
		InputListener[] array;

		synchronized (this) {
			array = new InputListener[listeners.size()];
			for (int i = 0; i < array.length; i++) {
				array[i] = (InputListener) listeners.elementAt(i);
			}
		}
		this.snapshot = array;
		this.payload = source;

		ScreenManager.getInstance();
		ScreenManager.runOnUiThread(new DispatchTask(this));

		snapshot = null;
		payload = null;
	}

	/**
	 * Always false, so every DispatchTask copies the fields.
	 */
	static boolean isCancelled(EventDispatcher owner) {
		return false;
	}

	static Object getPayload(EventDispatcher owner) {
		return owner.payload;
	}

	static Object[] getSnapshot(EventDispatcher owner) {
		return owner.snapshot;
	}

	/**
	 * Runs on the UI thread, calling onAction on each listener in registration order.
	 */
	static void deliverClick(EventDispatcher owner,
			ActionListener[] snapshot, ActionEvent payload) {
		ActionEvent p = payload;
		ActionListener[] s = snapshot;
		for (int i = 0; i < s.length; i++) {
			s[i].onAction(p);
		}
	}

	static void deliverItemEvent(EventDispatcher owner,
			InputListener[] snapshot, Component payload) {
		Component p = payload;
		InputListener[] s = snapshot;
		// A focused component triggers onItemFocused; anything else, including null, triggers
		// onItemUnfocused.
		if (p != null && p.focused) {
			for (int i = 0; i < s.length; i++) {
				s[i].onItemFocused(p);
			}
		} else {
			for (int i = 0; i < s.length; i++) {
				s[i].onItemUnfocused(p);
			}
		}
	}

	static void deliverIntPair(EventDispatcher owner, Event[] snapshot,
			int first, int second) {
		int a = first;
		int b = second;
		Event[] s = snapshot;
		for (int i = 0; i < s.length; i++) {
			s[i].notifyEvent(a, b);
		}
	}

	/**
	 * Delivers Scroll Event to listeners
	 * 
	 * @param owner
	 * @param snapshot
	 */
	static void deliverScroll(EventDispatcher owner,
			ScrollListener[] snapshot, int first, int second) {
		int a = first;
		int b = second;
		ScrollListener[] s = snapshot;
		for (int i = 0; i < s.length; i++) {
			s[i].onSelectionChanged(a, b);
		}
	}

}
