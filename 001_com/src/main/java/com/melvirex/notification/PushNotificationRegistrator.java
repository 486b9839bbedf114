/*
 * Drives a push subscription and reacts to its callbacks. register opens the service with this
 * object as its listener and starts it. When a state change reports online, the handler sets
 * wake-up and the message limit and asks for the NID. onInfoReceived enables notifications and
 * hands the NID to the receiver. Each message payload is passed as text to the
 * PushMessagesProcessor singleton. The pushService and nidReceiver fields are shared by all
 * callbacks, so register and setNidReceiver must run before the service reports events.
 */
package com.melvirex.notification;

import app.NotificationInstaller;

import com.ui.listeners.IntListener;
import com.ui.listeners.ScreenHandler;
import com.jalreren.s40.Viber;
import com.jalreren.s40.api.PushMessagesProcessor;
import com.jalreren.s40.api.NidReceiver;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.Utils;

import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Receives push-service callbacks, forwards message payloads to PushMessagesProcessor and reports
 * registration results to the NID receiver.
 */
public class PushNotificationRegistrator implements IntListener {

	/**
	 * The service by which subscription is controlled.
	 */
	private PushService pushService = null;

	/**
	 * Notified of the received NID and of registration problems.
	 */
	private NidReceiver nidReceiver = null;

	/**
	 * Every Throwable, including failures while logging, is rethrown as a RuntimeException
	 * carrying the text from Logger.describeError.
	 */
	public void onMessageReceived(MessageEvent e) {
		try {
			log("messageReceived()");

			String from = e.getFrom();
			String sender = e.getSender();
			Date timestamp = e.getTimestamp();
			MessagePayload payload = e.getPayload();
			String encoding = payload.getEncoding();
			String type = payload.getType();
			log("Message received:");
			log(" from: " + from);
			log(" sender: " + sender);
			log(" timestamp: " + timestamp);
			log(" encoding: " + encoding);
			log(" type: " + type);
			// The base64 path returns in both outcomes, so getData is only read for other
			// encodings; if getBytes throws, nothing is forwarded.
			if ("base64".equals(encoding)) {
				try {
				    byte[] binaryData = payload.getBytes();
				    log("Message payload is base64 encoded. Length: " + binaryData.length);
				    // The String(byte[]) constructor decodes the bytes with the platform default
				    // charset.
				    String msgtext =  new String(binaryData); 
				    PushMessagesProcessor.getInstance().addPushMessage(msgtext);
				    return;
				}
				catch (IOException ioe) {
				    log("Encoding is not base64.");
				    return;
				}
			}
			String data = payload.getData();
			log("Payload:");
			log(data);
			PushMessagesProcessor.getInstance().addPushMessage(data);
		}
		catch (Throwable t) {
			throw new RuntimeException(Logger.describeError(t,
					"PushNotificationRegistrator", "messageReceived",
					"Unhandled Excpetion occured during messageReceived."));
		}
	}

	public void onStateChanged(RegistrationState regState) {

		try {
			log("stateChanged()");

			int state = regState.getState();
			int error = regState.getErrorCode();
			// Error codes are only logged and never change the flow; the state alone decides what
			// happens next, and unlisted codes are logged with their value.
			if (error != 0) // 0 means no error
			{
				switch (error) {
				case 4:
					log(" error code: ERROR_NO_ACCOUNT");
					break;
				case 6:
					log(" error code: ERROR_ENABLER_NOT_FOUND");
					break;
				case 7:
					log(" error code: ERROR_NO_NETWORK");
					break;
				case 11:
					log(" error code: ERROR_REGISTER_FAILED");
					break;
				case 12:
					log(" error code: ERROR_UNREGISTER_FAILED");
					break;
				case 13:
					log(" error code: ERROR_INVALID_SERVICE_ID");
					break;
				case 8:
					log(" error code: ERROR_APPLICATION_ID_CONFLICT");
					break;
				case 10:
					log(" error code: ERROR_SERVICE_UNAVAILABLE");
					break;
				case 14:
					log(" error code: ERROR_NOTIFICATION_ID_INVALIDATED");
					break;
				case 15:
					log(" error code: ERROR_DISABLED_BY_USER");
					break;
				case 16:
					log(" error code: ERROR_ENABLER_EXITED");
					break;
				case 17:
					log(" error code: ERROR_NOT_REGISTERED");
					break;
				default:
					log("Error code: unknown [" + error + "]");
					break;
				}
			}

			if (state == 2) // online
			{
				log(" state: online");
				// Each setup call has its own try, so a failing setWakeUp does not stop the later
				// calls; the NID requested last arrives through onInfoReceived.
				try {
					log(" Setting wake-up: true");
					pushService.setWakeUp(true);
				}
				catch (Exception e1) {
					log("Could not set wake-up: " + e1);
				}
				try {
					log(" setReceiveAtLatest(10) ");
					// The value 10 is passed as the maxMessages argument.
					pushService.setReceiveAtLatest(10);
				}
				catch (Exception e1) {
					log("Could setReceiveAtLatest(10)" + e1);
				}
				try {
					pushService.requestNid();
				}
				catch (Exception e1) {
					log("Could not get NID: " + e1);
				}
			}
			else if (state == 0) // offline
			{
				log(" state: offline");
				log("< Application can not receive notifications from the service.");
				// nidReceiver is called here without a null check, so it must be set beforehand.
				nidReceiver.onOffline();
			}
			else if (state == 1) // connecting
			{
				log(" state: connecting");
				log("< Application can not receive notifications from the service yet.");
			}
			else {
				log("State: UNKNOWN [" + state + "]");
				// Any state other than 0, 1 or 2 is reported to the receiver like offline.
				nidReceiver.onOffline();
			}
		}
		catch (Throwable t) {
			throw new RuntimeException(Logger.describeError(t,
					"PushNotificationRegistrator", "stateChanged",
					"Unhandled Excpetion occured during stateChanged."));
		}
	}

	public void onInfoReceived(NidInfo nidInfo) {

		try {
			log("infoReceived()");

			String nid = nidInfo.getNid();
			// Notifications are enabled before the receiver hears of the NID; if this call throws,
			// the catch rethrows and onNid is not called.
			pushService.setNotificationsEnabled(true);

			log("nid received: nid: " + nid);

			if (nidReceiver != null)
				nidReceiver.onNid(nid);
		}
		catch (Throwable t) {
			throw new RuntimeException(Logger.describeError(t,
					"PushNotificationRegistrator", "infoReceived",
					"Unhandled Excpetion occured during infoReceived."));
		}
	}

	/**
	 * Logs information about the progress.
	 * 
	 * @param text
	 */
	private static void log(String text) {
		Logger.log("INFO", "PushNotificationRegistrator: " + text);
	}
	
	public void showCurrentForm() {
		ScreenHandler cs = new NotificationInstaller();
		Display display = Display.getDisplay(Viber.getInstance());
		Displayable form = display.getCurrent();
		log("getCurrentForm() form: " + form);

		// Binds a new NotificationInstaller to the currently shown screen and the application
		// instance, passing this registrator as its listener.
		cs.bindDisplay(this, form, Viber.getInstance());

	}

	/**
	 * This method creates a subscription for the application.
	 */
	public void register() {
		log("register()");
		try {
			// The service is opened with the application instance and this object as callback
			// target; if this fails, pushService keeps its earlier value and start is skipped.
			pushService = Utils.openService(Viber.getInstance(), "example_app", "example_app",
					this);
		}
		catch (Exception e) {
			log("register(): " + e);
			return;
		}
		// Start services
		try {
			pushService.start();
		}
		catch (NotificationException ne) {
			// A start failure is only printed; register returns normally either way.
			ne.printStackTrace();
		}
	}

	/**
	 * This method removes a subscription for the application.
	 */
	public void unregister() {
		log("unregister()");
		try {
			// This does nothing when register never opened a service; a stop failure is only
			// logged.
			if (pushService != null)
				pushService.stop();
		}
		catch (NotificationException e) {
			log("unregister(): " + e);
		}
	}

	public void onValue (int result) {
	    try {
			final int INSTALLATION_OK = 2;
			final int ALREADY_EXISTS = 1;
			// The failure flag starts at ALREADY_EXISTS, so only a case that reassigns it reports
			// a failure. For example, result 2 or 1 leaves it at 1 and nothing is reported, result
			// 4 sets it to 4 and onInstallFailed runs, and an unlisted result such as 6 falls to
			// default and stays silent.
			int errorState = ALREADY_EXISTS;
			switch (result) {
			case INSTALLATION_OK:
				log("installResult(): INSTALLATION_OK");
				break;
			case ALREADY_EXISTS:
				log("installResult(): ALREADY_EXISTS");
				break;
			case 3:
				log("installResult(): INSTALLATION_FAILED");
				log("installResult(): INSTALLATION_FAILED --ERROR--");
				errorState = 3;
				break;
			case 4:
				log("installResult(): CANCELLED_BY_USER");
				log("installResult(): CANCELLED_BY_USER --ERROR--");
				errorState = 4;
				break;
			case 5:
				log("installResult(): DEVICE_NOT_SUPPORTED");
				log("installResult(): DEVICE_NOT_SUPPORTED --ERROR--");
				errorState = 5;
				break;
			case 8:
				log("installResult(): MEMORY_FULL");
				log("installResult(): MEMORY_FULL --ERROR--");
				errorState = 8;
				break;
			default:
				break;
			}

			if (errorState != ALREADY_EXISTS) {
				if (nidReceiver != null)
					nidReceiver.onInstallFailed();
			}
		}
		catch (Throwable t) {
			throw new RuntimeException(Logger.describeError(t,
					"PushNotificationRegistrator", "installResult",
					"Unhandled Excpetion occured during installResult."));
		}
	}

	public void setNidReceiver (NidReceiver receiver) {
	    nidReceiver = receiver;
	}
}
