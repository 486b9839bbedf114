/*
 * Central singleton that owns the app's managers and drives its lifecycle. The constructor picks a
 * resource layout from the screen size and subscribes to phone status changes. init() then creates
 * the settings, API, contact, data, update and photo managers, and starts push registration on a
 * background thread. That registration's callbacks fill the notification ID that getNID() polls
 * for. Shutdown goes through closeApplication(), either at once or after a delay while the API is
 * busy, and deactivateApplication() wipes user data but keeps the server and debug settings.
 */
package com.jalreren.s40.util;

import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.jalreren.s40.data.DataManagerFactory;
import com.jalreren.s40.data.IViberDataManager;
import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.data.settings.ViberSettings;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.serviceapi.IPhoneActivationListener;
import com.jalreren.s40.serviceapi.ServiceApiProvider;
import com.jalreren.s40.ui.components.ViberResourceManager;
import com.jalreren.s40.viberapi.AppToken;
import com.jalreren.s40.viberapi.IViberAPI;
import com.jalreren.s40.viberapi.PushNotificationRegistrator;
import com.jalreren.s40.viberapi.UpdateChecker;
import com.jalreren.s40.viberapi.ViberAPIFactory;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public final class ViberApplicationManager implements
		PushNotificationRegistrator.IPushNotificationListener {

	private static final long APPLICATION_UPGRADED = -9002891828004378514L;
	public static final String DEBUG_MODE_CODE = "75357";

	public static final String ENTRY_AUTOSTARTUP = "autostartup";
	public static final String ENTRY_PUSH = "push";

	public static final int SOFTWARE_VERSION_6 = 6;
	public static final int SOFTWARE_VERSION_7 = 7;

	private final static int HORIZONTAL = 1;
	private final static int VERTICAL = 0;
	private final static int BIG = 2;

	private static final long CLOSING_DELAY = 3000L;

	private static final int NNA_DELAY = 1000;

	private ViberResourceManager resMgr = null;
	private ViberSettings settings = null;
	private ContactManager contactMgr = null;
	private IViberDataManager dataMgr = null;
	private IViberAPI viberAPI = null;

	private UpdateChecker updateChecker = null;
	private L10nResources resBundle = null;
	private PhotoManager photoMgr = null;
	private int OSVersion = SOFTWARE_VERSION_7;
	private boolean isActivated = false;
	private Timer closingTimer = null;
	private boolean isInitialized = false;

	/**
	 * Driven from its own thread by registerPushService; its callbacks update nid.
	 */
	PushNotificationRegistrator nnaRegistrator = new PushNotificationRegistrator();
	/**
	 * "0" means no notification ID yet; the error callbacks and deactivation reset it to this, and
	 * getNID() waits while it holds it.
	 */
	private String nid = "0";
	private IPhoneActivationListener activationListener = null;

	// Static holder for singleton instance
	private static class ViberApplicationManagerHolder {
		/** Singleton instance */
		public static ViberApplicationManager instance = new ViberApplicationManager();
	}

	/**
	 * Get reference to ViberApplicationManager singleton instance
	 * 
	 * @return Reference to instance
	 */
	public static ViberApplicationManager getInstance() {
		// The holder class loads on the first call, so the instance and its screen and
		// phone-status setup are created lazily, once.
		return ViberApplicationManagerHolder.instance;
	}

	private ViberApplicationManager() {
		initResources();
	}

	public synchronized void initStringResources() {
		if (resBundle == null) {
			resBundle = L10nResources.getL10nResources("en-US");
		}
	}

	/**
	 * Repeat calls only fill manager fields that are still null, but each call starts another push
	 * registration thread.
	 */
	public synchronized void init() {
		initManagers();
		registerPushService(this);

	}

	private void initManagers() {
		if (settings == null) {
			settings = ViberSettings.getInstance();
		}
		// Streaming is tried only when the API is first created; settings is assigned above so the
		// check in startStreaming can pass.
		if (viberAPI == null) {
			viberAPI = ViberAPIFactory.getViberAPI();
			startStreaming();
		}
		if (contactMgr == null) {
			contactMgr = ContactManager.getInstance();
		}
		if (dataMgr == null) {
			dataMgr = DataManagerFactory.getDataManager();
		}
		if (updateChecker == null) {
			updateChecker = UpdateChecker.getInstance();
		}
		if (photoMgr == null) {
			photoMgr = PhotoManager.getPhotoManager();
		}
	}

	private static void out(String s) {
		Logger.print("ViberApplicationManager: " + s);
		Logger.print("ViberApplicationManager: " + s);
	}

	public L10nResources getResourceBundle() {
		return resBundle;
	}

	public ViberResourceManager getResourceManager() {
		return resMgr;
	}

	public PhotoManager getPhotoManager() {
		return photoMgr;
	}

	public int getOSVersion() {
		return OSVersion;
	}

	public void startStreaming() {
		if (viberAPI != null && settings != null) {
			// Streaming starts only when the stored app state equals 3; otherwise nothing happens.
			if (settings.getAppState() == 3) {
				viberAPI.startStreaming();
			}
		}
	}

	public void completeInitialization() {
		isInitialized = true;
	}

	protected void waitForApplicationLoading() {
		// Blocks the caller, polling every 200 ms, until completeInitialization() sets the flag;
		// there is no timeout.
		while (!isInitialized) {
			try {
				Thread.sleep(200L);
			} catch (Exception e) {
				// empty area
			}
		}
	}

	public void closeApplication() {
		// Any exception here, including a null manager when init() never ran, is caught so the
		// timer cancel and exit below still run; managers after the failing call are skipped.
		try {
			viberAPI.stop();
			dataMgr.close();
			contactMgr.close();
			updateChecker.stop();
			photoMgr.release();
		} catch (Exception e2) {

		}

		synchronized (this) {
			if (closingTimer != null) {
				closingTimer.cancel();
			}
		}
		Display.getInstance().exitApplication();

		ServiceApiProvider.unsubscribeOnPhoneStatus(activationListener);
		activationListener = null;
	}

	// Closes the application, delaying the exit while the API is still processing
	public void closeApplicationOnNoActivity() {
		// Runs only while isActivated is false.
		if (!isActivated) {
			if (viberAPI != null && viberAPI.isProcessing()) {
				// Restarts the 3000 ms countdown under the lock shared with closeApplication, so
				// repeated calls while busy push the close back instead of queuing several.
				synchronized (this) {
					if (closingTimer != null) {
						closingTimer.cancel();
					}
					closingTimer = new Timer();
					closingTimer.schedule(new TimerTask() {
						public void run() {
							closeApplication();
						}
					}, CLOSING_DELAY);
				}
			} else {
				closeApplication();
			}
		}
	}

	private static void registerPushService(
			final PushNotificationRegistrator.IPushNotificationListener listener) {

		// Registration runs on a new thread so init() returns without waiting; the listener is set
		// before register() so its callbacks reach it.
		new Thread() {
			public void run() {

				getInstance().nnaRegistrator.setPushNotifListener(listener);
				getInstance().nnaRegistrator.init();
				getInstance().nnaRegistrator.register();
			}
		}.start();

	}

	private static void unregisterPushService() {
		if (getInstance().nnaRegistrator != null) {
			getInstance().nnaRegistrator.unregister();
		}
	}

	public void deactivateApplication() {
		Logger.print("ViberApplicationManager.deactivateApplication()");
		// Makes sure every manager used below is non-null even if init() never ran.
		initManagers();

		// Server and debug flag are read before defaults are restored and written back after, so
		// they survive deactivation.
		int server = settings.getViberServer();
		boolean debugModeEnabled = settings.getDebugModeEnabled();

		settings.restoreDefaultSettings();

		settings.setViberServer(server);
		settings.setDebugModeEnabled(debugModeEnabled);

		contactMgr.clearData();
		dataMgr.clearData();
		photoMgr.release();
		AppToken.getInstance().clear();
		unregisterPushService();
		viberAPI.stopStreaming();
		nid = "0";
	}

	private void initResources() {
		// Layout choice: 240x320 has larger side 320, not above 320, and width 240, not 320, so
		// VERTICAL; 320x240 gives HORIZONTAL; 360x640 gives BIG since 640 > 320.
		int res = Display.getInstance().getDisplayHeight();
		int wres = Display.getInstance().getDisplayWidth();
		res = Math.max(res, wres);

		int resState = VERTICAL;
		if (res > 320) {
			resState = BIG;
		} else if (wres == 320) {
			resState = HORIZONTAL;
		}
		resMgr = new ViberResourceManager(resState);

		activationListener = new PhoneActivationListener();
		ServiceApiProvider.subscribeOnPhoneStatus(activationListener);
	}

	public static boolean hasPermissionsForLocation() {
		return true;
	}

	public boolean requestPermissionsForEventInjector() {
		boolean granted = true;
		return granted;
	}

	public static void setRestartRequired() {
	}

	public static boolean isRestartRequired() {
		return false;
	}

	public boolean changeDebugMode() {
		ViberSettings settings = ViberSettings.getInstance();
		boolean isEnabled = settings.getDebugModeEnabled();
		Logger.print("--Change Debug mode to " + !isEnabled);

		settings.setDebugModeEnabled(!isEnabled);

		// The beep and the return value both reflect the new state.
		SoundPlayer.playBeep(!isEnabled);
		return !isEnabled;
	}

	// ==================================NNA============================================

	/**
	 * Notification ID
	 */

	public void onNIDReceived(String nid) {
		this.nid = nid;
	}

	public void onError(final int error) {
		out("onError()");
		nid = "0";
	}

	public void onInstallError(final int error) {
		out("onInstallError");
		nid = "0";
	}

	public String getNID() {

		final long TIME_OUT = 20000;

		// Polls once per second for up to 20000 ms and returns "0" on timeout or interrupt; an ID
		// arriving after 3 s is returned within about 4 s.
		long before = Calendar.getInstance().getTime().getTime();

		while (nid.equals("0")) {

			if ((Calendar.getInstance().getTime().getTime() - before) >= TIME_OUT) {
				break;
			}

			try {
				Thread.sleep(NNA_DELAY);
			} catch (InterruptedException e) {
				out("getNID(): " + e);
				break;
			}
		}
		return nid;
	}

	class PhoneActivationListener implements IPhoneActivationListener {

		public void onStatusChanged() {

			// Re-shows the current form through callSerially, so it is redrawn on the LWUIT event
			// thread after a phone status change.
			final Form f = Display.getInstance().getCurrent();
			if (f != null) {
				Display.getInstance().callSerially(new Runnable() {
					public void run() {
						f.show();
					}
				});
			}

		}
	}

}
