/*
 * Connects the application to the platform's push-notification service and relays what the service
 * reports. init checks for, or installs, the notifications enabler and reports back through
 * installResult. register opens a session and registers the application; the service then calls
 * back stateChanged, infoReceived and messageReceived. When the session comes online it enables
 * wake-up and requests the notification id, which arrives in infoReceived and goes to the
 * listener. Text payloads are forwarded to PushMessagesProcessor, and failures reach the listener
 * as onError or onInstallError codes.
 */
package com.jalreren.s40.viberapi;

import com.nokia.notifications.NotificationException;
import com.nokia.notifications.NotificationInfo;
import com.nokia.notifications.NotificationMessage;
import com.nokia.notifications.NotificationPayload;
import com.nokia.notifications.NotificationSession;
import com.nokia.notifications.NotificationSessionFactory;
import com.nokia.notifications.NotificationSessionListener;
import com.nokia.notifications.NotificationState;
import com.nokia.notifications.installer.InstallListener;
import com.nokia.notifications.installer.InstallerFactory;
import com.nokia.notifications.installer.NotificationsEnablerInstaller;
import com.jalreren.s40.Viber;
import com.jalreren.s40.util.Logger;

import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class PushNotificationRegistrator implements NotificationSessionListener, InstallListener {
	private static final String SERVICE_ID = "viber";
	private static final String APPLICATION_ID = "viber";

	private NotificationSession session = null;
	private IPushNotificationListener listener = null;
	
	/**
	 * The only two codes this class passes to onError, for an offline session and for an
	 * unrecognised session state.
	 */
	public static final int STATE_OFFLINE = -123;
	public static final int STATE_UNKNOWN = -124;

	/**
	 * onError receives STATE_OFFLINE or STATE_UNKNOWN; onInstallError receives the installResult
	 * code that was treated as an error.
	 */
	public interface IPushNotificationListener {
		public void onNIDReceived(String nid);
		public void onError(int errorCode);
		public void onInstallError(int errorCode);
	}
	
	private void out(String s) {
		Logger.print("PushNotificationRegistrator: " + s);
	}

	/**
	 * Returns the screen currently shown on the application's display, or null if none has been
	 * set; the installer is given it as its current screen.
	 */
	private Displayable getCurrentForm() {
        Display display = Display.getDisplay(Viber.getInstance());
        Displayable res = display.getCurrent();
        out("getCurrentForm() form: " + res);
        return res;
    }

	/**
	 * The outcome comes back through installResult, because this object is passed as the
	 * InstallListener.
	 */
	public void init()
	{
        NotificationsEnablerInstaller installer = InstallerFactory.getInstaller();
		installer.checkAndUpdateNapiEnabler(this, getCurrentForm(), Viber.getInstance());
	}

	/**
	 * A failure to open or register is only logged and the listener is not told; if opening fails,
	 * session keeps its previous value, so unregister may do nothing.
	 */
	public void register() {
		out("register()");
		try {
            session = NotificationSessionFactory.openSession(
                    Viber.getInstance(), SERVICE_ID, APPLICATION_ID, this);
            session.registerApplication();
		} catch (Exception ex) {
			out("register(): " + ex);
		}
	}

	/**
	 * The notification id arrives here after stateChanged has requested it on going online.
	 */
	public void infoReceived(NotificationInfo info) {
		out("infoReceived()");
		String nid = info.getNotificationId();

		out("nid received: nid: " + nid);

		if (listener != null) {
			listener.onNIDReceived(nid);
		}
	}

	public void messageReceived(NotificationMessage message) {
		out("messageReceived()");

        String from = message.getFrom();
        String sender = message.getSenderInformation();
        Date timestamp = message.getTimestamp();

        NotificationPayload payload =
            message.getPayload();

        String encoding = payload.getEncoding();
        String type = payload.getType();

        out("Message received:");
        out(" from: " + from);
        out(" sender: " + sender);
        out(" timestamp: " + timestamp);
        out(" encoding: " + encoding);
        out(" type: " + type);


        // Base64 payloads are decoded only to log their length and are not forwarded; only other
        // encodings reach PushMessagesProcessor.
        if ("base64".equals(encoding)) {

            try {
                byte[] decodedPayload = payload.getBase64Data();

                out("Message payload is base64 encoded. Length: "
                        + decodedPayload.length);

            } catch (IOException e) {
                out("Encoding is not base64.");
            }

        } else {

            String strPayload = payload.getData();

            out("Payload:");
            out(strPayload);

			PushMessagesProcessor.getInstance().addPushMessage(strPayload);
        }
	}

	/**
	 * Error codes are only logged by name, and the session state then decides the action. Online
	 * enables wake-up and asks for the notification id, each in its own try, so a failure in the
	 * first does not skip the second. Offline and unknown states notify the listener; connecting
	 * only logs.
	 */
	public void stateChanged(NotificationState state) {
		out("stateChanged()");

        int sessionState = state.getSessionState();
        int errorCode = state.getSessionError();

		if (errorCode != 0) {
            switch (errorCode) {
            case 4:
                out(" error code: ERROR_NO_ACCOUNT");
                break;
            case 6:
                out(" error code: ERROR_ENABLER_NOT_FOUND");
                break;
            case 7:
                out(" error code: ERROR_NO_NETWORK");
                break;
            case 8:
                out(" error code: ERROR_APPLICATION_ID_CONFLICT");
                break;
            case 10:
                out(" error code: ERROR_SERVICE_UNAVAILABLE");
                break;
            case 11:
                out(" error code: ERROR_REGISTER_FAILED");
                break;
            case 12:
                out(" error code: ERROR_UNREGISTER_FAILED");
                break;
            case 13:
                out(" error code: ERROR_INVALID_SERVICE_ID");
                break;
            case 14:
                out(" error code: ERROR_NOTIFICATION_ID_INVALIDATED");
                break;
            case 15:
                out(" error code: ERROR_DISABLED_BY_USER");
                break;
            case 16:
                out(" error code: ERROR_ENABLER_EXITED");
                break;
            case 17:
                out(" error code: ERROR_NOT_REGISTERED");
                break;
            default:
                out("Error code: unknown [" + errorCode + "]");
            }
		}

        if (sessionState == 2) {
			out(" state: online");

			try {
				out(" Setting wake-up: true");
				session.setWakeUp(true);
			} catch (Exception e) {
				out("Could not set wake-up: " + e);
			}

			try {
				session.getNotificationInformation();
			} catch (Exception e) {
				out("Could not get NID: " + e);
			}

        } else if (sessionState == 0) {
			out(" state: offline");
			out("< Application can not receive notifications from the service.");
			listener.onError(STATE_OFFLINE);
        } else if (sessionState == 1) {
			out(" state: connecting");
			out("< Application can not receive notifications from the service yet.");
        } else {
            out("State: UNKNOWN [" + sessionState + "]");
			listener.onError(STATE_UNKNOWN);
        }
    }

	/**
	 * Does nothing before a session is open; a NotificationException is only logged.
	 */
	public void unregister() {
		out("unregister()");
		try {
			if(session != null) {
				session.unregisterApplication();
			}
		} catch (NotificationException ex) {
			out("unregister(): " + ex);
		}
	}

	/**
	 * error starts at 1, which means no error here. Results 1 and 2 are logged as success and
	 * leave it at 1. Results 3, 4, 5 and 8 copy the result into error. Any other result is ignored
	 * without logging. Example: res 4 sets error to 4 and calls onInstallError(4).
	 */
	public void installResult(int res)
	{
		int error = 1;

		switch (res)
		{
			case 1:
			{
				out("installResult(): ALREADY_EXISTS");
				break;
			}
			case 4:
			{
				out("installResult(): CANCELLED_BY_USER");
				out("installResult(): CANCELLED_BY_USER --ERROR--");
				error = 4;
				break;
			}
			case 5:
			{
				out("installResult(): DEVICE_NOT_SUPPORTED");
				out("installResult(): DEVICE_NOT_SUPPORTED --ERROR--");
				error = 5;
				break;
			}
			case 3:
			{
				out("installResult(): INSTALLATION_FAILED");
				out("installResult(): INSTALLATION_FAILED --ERROR--");
				error = 3;
				break;
			}
			case 2:
			{
				out("installResult(): INSTALLATION_OK");
				break;
			}
			case 8:
			{
				out("installResult(): MEMORY_FULL");
				out("installResult(): MEMORY_FULL --ERROR--");
				error = 8;
				break;
			}
		}

		if (error != 1 && listener != null) {
			listener.onInstallError(error);
		}
	}

	/**
	 * Set this before the session can report an offline or unknown state, because stateChanged
	 * calls the listener there without a null check.
	 */
	public void setPushNotifListener(IPushNotificationListener l) {
		listener = l;
	}
}
