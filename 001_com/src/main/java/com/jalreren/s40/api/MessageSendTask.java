package com.jalreren.s40.api;

import com.jalreren.s40.util.Logger;
import com.jalreren.s40.viberapi.GeneralInfoHelper;

/**
 * Task for sending a typing notification.
 * 
 */
final class MessageSendTask implements Task {

	private final ViberApiImpl owner;
	private String number = null;
	private boolean active = false;
	private long timestamp = 0;
	private int rType = 0;

	/**
	 * Constructor.
	 * 
	 * @param ow
	 *            owner
	 * @param e164Num
	 *            E164 receiver number or group id
	 * @param active
	 *            info for typing
	 * @param tstamp
	 *            message timestamp
	 * @param recipientType
	 *            0 - number, 1 - group
	 * 
	 */
	protected MessageSendTask(ViberApiImpl ow, String e164Num, boolean active,
			long tstamp, int recipientType) {
		owner = ow;
		number = e164Num;
		this.active = active;
		timestamp = tstamp;
		rType = recipientType; // 0 - number 1 - group
	}

	/**
	 * A typing-active notice more than 6000 ms old is dropped. For example, one created at t and
	 * run at t+6000 is skipped. An inactive notice is sent whatever its age.
	 */
	public void run() {
		boolean ok = (System.currentTimeMillis() - timestamp) < 6000;
		if (!active)
			ok = true;
		if (ok) {
			if (null != number && number.length() > 0) {
				// rType 1 selects the group URL and to_group_id. Any other value is treated as a
				// number.
				String dst = ApiUrls.USER_IS_TYPING_URL;
				if (rType == 1)
					dst = ApiUrls.GROUP_USER_IS_TYPING_URL;

				HttpRequest req = new HttpRequest(dst);
				req.addParam("udid", GeneralInfoHelper.getUDID());
				req.addParam("format", "xml");
				req.addParam("access_token", ViberApiImpl.getSession(owner)
						.getToken());
				if (rType == 1)
					req.addParam("to_group_id", number);
				else
					req.addParam("to_number", number);

				// active is sent as "1" or "0".
				req.addParam("active", active ? "1" : "0");

				try {

					req.execute("GET");

				} catch (Exception ex) {
					// Send failures are logged and not retried.
					Logger.describeError(ex, "ViberAPIImplementation",
							"send");
				}
			}
		}
	}

	public void cancel() {
		// not important if message was not sent
	}

}
