/*
 * Timer task that passes its message to the owner's event dispatcher through sendComposedMessage.
 * The message is cast to IncomingPictureMessage first.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.util.Logger;

import java.util.TimerTask;

final class DownloadFailedTask extends TimerTask {
	private final DataManager owner;

	private final Message message;

	DownloadFailedTask(DataManager owner, Message message) {
		this.owner = owner;
		this.message = message;
	}

	public final void run() {
		try {
			DataManager.getEventDispatcher(owner).sendComposedMessage((IncomingPictureMessage) message);
		} catch (Throwable t) {

			// Runtime exceptions, including a ClassCastException from the cast, are rethrown
			// wrapped with a description. Checked exceptions are only logged. Errors match neither
			// branch and are dropped.
			if (t instanceof RuntimeException) {
				throw new RuntimeException(
						Logger.describeError(
								t,
								"ViberDataManager",
								"onDownloadFailed()",
								"Unhandled Excpetion occured during Timer schedule. IViberAPI.REASON_NO_INTERNET == reason"));
			} else if (t instanceof Exception) {
				Logger.describeError(
								t,
								"ViberDataManager",
								"onDownloadFailed()",
								"Handled Excpetion occured during Timer schedule. IViberAPI.REASON_NO_INTERNET == reason");
			}
		}
	}
}
