/*
 * Timer task that, when fired, hands its one text message to DataManager.storeMessage for its
 * owner.
 */
package com.jalreren.s40.data;

import java.util.TimerTask;

final class DeliveryTimerTask extends TimerTask {
	private final DataManager owner;

	private final TextMessage message;

	DeliveryTimerTask(DataManager owner, TextMessage message) {
		this.owner = owner;
		this.message = message;
	}

	public final void run() {
		DataManager.storeMessage(owner, message);
	}
}
