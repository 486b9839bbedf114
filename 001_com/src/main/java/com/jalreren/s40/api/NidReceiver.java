package com.jalreren.s40.api;

/**
 * Told by the push registrator of the notification ID it received and of registration problems.
 */
public interface NidReceiver {

	/**
	 * Gets the received ID; the other two report registration problems.
	 */
	void onNid(String nid);

	void onOffline();

	void onInstallFailed();
}
