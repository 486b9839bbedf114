/*
 * Carries one event from EventDispatcher to the UI thread. The constructor copies the owner's
 * current listener snapshot and payload, and run delivers them according to the snapshot array's
 * runtime type.
 */
package com.ui.screen;

import com.ui.listeners.ActionListener;
import com.ui.listeners.Event;
import com.ui.listeners.InputListener;
import com.ui.listeners.ScrollListener;
import com.b.a.textfield.Component;

final class DispatchTask implements Runnable {
	private final EventDispatcher owner;
	private Object[] snapshot;
	private Object payload;

	public DispatchTask(EventDispatcher owner) {
		this.owner = owner;
		if (EventDispatcher.isCancelled(owner)) {
			return;
		}
		// Copying here rather than in run matters, because the fire methods null the owner's
		// fields right after queuing this task.
		this.payload = EventDispatcher.getPayload(owner);
		this.snapshot = EventDispatcher.getSnapshot(owner);
	}

	public final void run() {
		if (snapshot instanceof ActionListener[]) {
			EventDispatcher.deliverClick(owner, (ActionListener[]) snapshot,
					(ActionEvent) payload);
		} else if (snapshot instanceof InputListener[]) {
			EventDispatcher.deliverItemEvent(owner,
					(InputListener[]) snapshot, (Component) payload);
		} else if (snapshot instanceof Event[]) {
			// Event and ScrollListener snapshots both carry an int[2] payload, passed as two
			// separate arguments.
			EventDispatcher.deliverIntPair(owner, (Event[]) snapshot,
					((int[]) payload)[0], ((int[]) payload)[1]);
		} else if (snapshot instanceof ScrollListener[]) {
			EventDispatcher.deliverScroll(owner,
					(ScrollListener[]) snapshot, ((int[]) payload)[0],
					((int[]) payload)[1]);
		}
	}
}
