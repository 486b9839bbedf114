package com.jalreren.s40.data;

import com.jalreren.s40.util.ViberApplicationManager;

/**
 * ViberUpdateNotification class. Notify about new version update.
 */
public class ViberUpdateNotification extends ViberNotification {

	// notification vars
	private String version;
	private String url;

	public ViberUpdateNotification(String version, String url, long time) {
		super(UPDATE_NOTIFICATION, time);

		this.version = version;
		this.url = url;
	}

	@Override
	public String getNotificationDescription() {
		// Output is the localized prefix followed directly by the version, with no separator
		// added.
		return new StringBuffer(String.valueOf(ViberApplicationManager.getInstance()
				.getResourceBundle().getString("UPDATE_NOTIFICATION_VERSION")))
				.append(version).toString();
	}

	/**
	 * Return update version
	 * 
	 * @return update version
	 */
	public String getUpdateVersion() {
		return version;
	}

	/**
	 * Return update url
	 * 
	 * @return update url
	 */
	public String getUpdateUrl() {
		return url;
	}
}
