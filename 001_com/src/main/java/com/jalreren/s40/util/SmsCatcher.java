/*
 * Listens for incoming text messages and takes a four-digit activation code from any message that
 * contains a fixed keyword; the code goes to the abstract onActivationCode. The constructor
 * registers an SmsReceiverAdapter on a messaging service from ServiceFactory, and the adapter
 * forwards each text to processMessage. A found code closes the service before the callback runs.
 */
package com.jalreren.s40.util;

import com.jalreren.s40.service.MessagingService;
import com.jalreren.s40.service.ServiceFactory;

public abstract class SmsCatcher {

	private static void logInfo(final String message) {
		Logger.log("INFO", "SMSCatcher: "+message);
	}

	private MessagingService smsListener = null;
	
	public SmsCatcher() {
		smsListener = ServiceFactory.createMessagingService();
		// Without a service nothing is registered, so no messages are processed and stop does
		// nothing.
		if (smsListener != null) {
			smsListener.setMessageListener(new SmsReceiverAdapter(this));
		}
	}

	public abstract void onActivationCode(String code);
	
	public final synchronized void stop() {
		if (smsListener != null) {
			smsListener.close();
		}
	}

	static void processMessage(SmsCatcher catcher, String msgTxt) {
		logInfo("checkMessage()");
		// The keyword match ignores case and may appear anywhere in the text.
		if (msgTxt != null && msgTxt.toLowerCase().indexOf("Talkwave".toLowerCase()) != -1) {
			final String activationCode = getActivationCode(msgTxt);
			logInfo("checkMessage(): activationCode"+activationCode);
			if (activationCode != null) {
				// The service is closed before the subclass callback receives the code.
				catcher.stop();
				catcher.onActivationCode(activationCode);
			}
		}
	}

	// Returns the first run of exactly four digits in the message, or null.
	private static String getActivationCode(String msgTxt) {
		String activationCode = null;
		logInfo("getActivationCode(): msgTxt: "+msgTxt);
		if (msgTxt != null) {
			int digitCount = 0;
			String seq = null;
			// For "Code 1234." the count reaches 4 at the '4', and the '.' then takes substring(5,
			// 9), which is "1234". For "Pin 12345 " the count reaches 5 and is reset. For
			// "abc1234" the count reaches 4 on the last character, and substring(3) gives "1234".
			for (int ri = 0, len = msgTxt.length(); ri < len; ri++) {
				char c = msgTxt.charAt(ri);
				if (c >= '0' && c <= '9') {
					digitCount++;
					if (digitCount == 4 && ri == len - 1) {
						seq = msgTxt.substring(ri - 4 + 1);
						break;
					}
				} else {
					if (digitCount == 4) {
						seq = msgTxt.substring(ri - 4, ri);
						break;
					}
					digitCount = 0;
				}
			}
			activationCode =  seq;
		}
		return activationCode;
	}
}
