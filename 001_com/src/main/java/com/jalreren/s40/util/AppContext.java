package com.jalreren.s40.util;

import com.melvirex.notification.PushNotificationRegistrator;
import com.jalreren.s40.Viber;
import com.jalreren.s40.api.AppToken;
import com.jalreren.s40.api.NidReceiver;
import com.jalreren.s40.api.PushMessage;
import com.jalreren.s40.api.PushMessagesProcessor;
import com.jalreren.s40.api.UpdateChecker;
import com.jalreren.s40.api.ViberApiImpl;
import com.jalreren.s40.bubble.IconSet;
import com.jalreren.s40.data.DataManager;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.service.CallingServiceApi;
import com.jalreren.s40.service.ServiceFactory;
import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.viberapi.GeneralInfoHelper;

import java.util.Vector;

/**
 * The 001 part's application core, its counterpart of ViberApplicationManager: owns the texts, the
 * image set, the managers and the phone services of the 001 screens, starts and stops them, and
 * keeps the push notification ID and the conversations that pushes came for.
 */
public final class AppContext implements NidReceiver {

	/** How long the NID update waits for the push registration to give an ID. */
	private static final long NID_TIMEOUT = 20000L;

	/**
	 * Created lazily under the class lock in getInstance().
	 */
	private static AppContext instance = null;

	private Localizer localizer = null;
	private IconSet iconSet = null;
	private UpdateManager updateManager = null;
	private CallingServiceApi callService = null;
	private final AppFlags flags = new AppFlags();

	private PushNotificationRegistrator registrator = null;
	private Thread nidThread = null;
	/** The push notification ID; "0" while there is none. */
	private String nid = "0";

	/** Conversations pushes came for before the first screen opened, as {id, Integer type}. */
	private final Vector pushed = new Vector();
	/** Set once the start path is done; later pushes no longer choose a start screen. */
	private boolean startDone = false;
	private boolean initialized = false;
	/**
	 * Guards startServices(); set before any service starts.
	 */
	private boolean started = false;

	private AppContext() {
	}

	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	// ---- life cycle ----

	/**
	 * Creates the texts, the image set and the managers the screens use. Safe to call again.
	 */
	public synchronized void initialize() {
		// Set only at the end, so a call that throws part way is retried in full next time.
		if (initialized) {
			return;
		}
		getLocalizer();
		// The shared classes (countries, ...) read the string table through ViberApplicationManager.
		ViberApplicationManager.getInstance().initStringResources();
		getIconSet();
		ViberSettings.getInstance();
		// The contacts' synchronizer hears the server's group changes first (it fetches a new group),
		// then the data manager, whose listeners (the chat list's prompt) look the group up.
		ContactManager.getInstance();
		DataManager.getInstance();
		updateManager = new UpdateManager();
		initialized = true;
	}

	/** Called by screens that may open before the start path ran. */
	public void init() {
		initialize();
		startServices();
	}

	/**
	 * Starts the phone's call service, the update check, and, for a registered user (app state 3),
	 * the server stream and the push registration. Safe to call again.
	 */
	public synchronized void startServices() {
		if (started) {
			return;
		}
		// Set before the services start, so a start that throws is not tried again.
		started = true;
		getCallService();
		UpdateChecker.getInstance();
		if (ViberSettings.getInstance().getAppState() == 3) {
			ViberApiImpl.getInstance().startContactSync();
			registerPush();
		}
	}

	/** The start path is done: the conversations pushes came for are no longer start screens. */
	public void release() {
		// The same lock as onPushMessage, so no push can slip in after the list is cleared.
		synchronized (pushed) {
			pushed.removeAllElements();
			startDone = true;
		}
	}

	/** The first screen of a registered user is open: the NID is sent to the server. */
	public void onStarted() {
		// startNidUpdate() checks again under its lock, so two callers still start one thread.
		if (!isNidThreadRunning()) {
			startNidUpdate();
		}
	}

	/** The account was just activated: the stream and the push registration start. */
	public void onActivated() {
		// registerPush() does nothing while a registration exists, so the call from
		// startNidUpdate() adds none.
		ViberApiImpl.getInstance().startContactSync();
		registerPush();
		startNidUpdate();
	}

	/** The stream failed twice in a row: the recent messages are read again and the stream restarts. */
	public void reload() {
		// Runs on its own thread, so the caller does not wait for the network. The stream stops
		// before the read and restarts after it.
		new Thread() {
			public void run() {
				ViberApiImpl api = ViberApiImpl.getInstance();
				api.stopContactSync();
				api.getRecentMessages();
				api.startContactSync();
			}
		}.start();
	}

	/**
	 * Ends the account on this phone: the settings go back to their defaults (the server choice and
	 * the debug flag stay), stored messages, photo choice and token are cleared, the push
	 * registration and the stream stop.
	 */
	public void deactivate() {
		ViberSettings settings = ViberSettings.getInstance();
		// The server choice and the debug flag are read before clearAll() and written back after
		// it.
		int server = settings.getViberServer();
		boolean debugMode = settings.isDebugMode();
		settings.clearAll();
		settings.setViberServer(server);
		settings.setDebugMode(debugMode);

		DataManager.getInstance().clearData();
		PhotoManager.getPhotoManager().release();
		AppToken.getInstance().clear();
		// Under the lock that onNid and waitForNid use; the ID stays "0" until a new registration
		// gives one.
		synchronized (this) {
			if (registrator != null) {
				registrator.unregister();
				registrator = null;
			}
			nid = "0";
		}
		ViberApiImpl.getInstance().stopContactSync();
	}

	public void logout() {
		deactivate();
	}

	public void clearSession() {
		deactivate();
	}

	// ---- push notification ID ----

	private synchronized void registerPush() {
		// Only one registration exists at a time; deactivate() and handleNidTimeout() drop it so a
		// new one can be made.
		if (registrator != null) {
			return;
		}
		registrator = new PushNotificationRegistrator();
		registrator.setNidReceiver(this);
		// The thread registers this instance even if the field is replaced or cleared meanwhile.
		final PushNotificationRegistrator r = registrator;
		// Registration runs on its own thread; the ID arrives later through onNid().
		new Thread() {
			public void run() {
				r.register();
			}
		}.start();
	}

	public void onNid(String nid) {
		synchronized (this) {
			this.nid = nid;
			// Wakes waitForNid(), which holds the same lock while it waits.
			notifyAll();
		}
	}

	public synchronized void onOffline() {
		// Sets no notify: a running update keeps waiting until its timeout.
		nid = "0";
	}

	public synchronized void onInstallFailed() {
		nid = "0";
	}

	public static String getNid() {
		// Locks the instance, the monitor that onNid and waitForNid use.
		synchronized (getInstance()) {
			return getInstance().nid;
		}
	}

	public synchronized boolean isNidThreadRunning() {
		return nidThread != null && nidThread.isAlive();
	}

	/**
	 * Registers for pushes if not yet done, waits up to 20 s for the ID, then stores it in the
	 * settings and sends it to the server.
	 */
	public synchronized void startNidUpdate() {
		// isNidThreadRunning() is also synchronized; the lock is reentrant.
		if (isNidThreadRunning()) {
			return;
		}
		registerPush();
		nidThread = new Thread() {
			public void run() {
				String id = waitForNid();
				// After a timeout the ID is still "0": neither the settings nor the server are
				// touched.
				if (!"0".equals(id)) {
					ViberSettings.getInstance().setNid(id);
					ViberApiImpl.getInstance().registerPushNotifications(id);
				}
			}
		};
		nidThread.start();
	}

	/** No ID came in time: the push registration is made again and the update retried. */
	public void handleNidTimeout() {
		// The old registration is dropped first, so startNidUpdate() makes a new one.
		synchronized (this) {
			if (registrator != null) {
				registrator.unregister();
				registrator = null;
			}
		}
		startNidUpdate();
	}

	private synchronized String waitForNid() {
		// The deadline is fixed at entry. wait() can return early on notifyAll() or spuriously, so
		// the time left is recomputed on every pass.
		long end = System.currentTimeMillis() + NID_TIMEOUT;
		while ("0".equals(nid)) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				break;
			}
			try {
				// wait() releases the lock, letting onNid() store the ID meanwhile.
				wait(left);
			} catch (InterruptedException e) {
				// An interrupt ends the wait and gives whatever ID is there, possibly "0".
				break;
			}
		}
		return nid;
	}

	// ---- pushes and the start screen ----

	/**
	 * While the app starts, notes the conversation a push came for: its group, else the sender's
	 * number (without the part up to "+").
	 */
	public static void onPushMessage(PushMessage msg) {
		if (msg == null) {
			return;
		}
		String id = msg.getGroupId();
		// 1 marks a group; 0 marks a one-to-one conversation by the sender's number.
		int type = 1;
		if (id == null) {
			id = msg.getOriginNumber();
			type = 0;
			// Everything up to and including the first '+' goes: "+4412345" gives "4412345".
			if (id != null && id.indexOf('+') != -1) {
				id = id.substring(id.indexOf('+') + 1);
			}
		}
		// A push with neither a group nor a number is not noted.
		if (id == null || id.length() == 0) {
			return;
		}
		AppContext context = getInstance();
		Vector pushed = context.pushed;
		synchronized (pushed) {
			// After release() the start screen is chosen; later pushes are dropped here.
			if (context.startDone) {
				return;
			}
			// One entry per ID; a repeated ID keeps the type of its first push.
			for (int i = 0; i < pushed.size(); i++) {
				if (id.equals(((Object[]) pushed.elementAt(i))[0])) {
					return;
				}
			}
			pushed.addElement(new Object[] { id, new Integer(type) });
		}
	}

	/**
	 * @return the conversation to open first when exactly one conversation had pushes, else "main"
	 */
	public static String getStartScreenName() {
		// The enabler hands over the pushes it kept before it gives the ID; they are read first.
		getInstance().waitForNid();
		// Called after waitForNid(), which can block up to 20 s. It then polls every 100 ms while
		// the processor runs; an interrupt ends the poll early.
		try {
			while (PushMessagesProcessor.getInstance().isStarted()) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
		}
		Vector pushed = getInstance().pushed;
		synchronized (pushed) {
			// No pushes, or pushes for two or more conversations, give "main".
			return pushed.size() == 1 ? (String) ((Object[]) pushed.elementAt(0))[0] : "main";
		}
	}

	/** @return the type (0 one-to-one, 1 group) of the conversation getStartScreenName() names */
	public static int getStartParam() {
		Vector pushed = getInstance().pushed;
		synchronized (pushed) {
			// Gives 0 whenever getStartScreenName() gives "main".
			return pushed.size() == 1 ? ((Integer) ((Object[]) pushed.elementAt(0))[1]).intValue() : 0;
		}
	}

	// ---- static facts ----

	/** The "75357" number toggles the service mode (the debug flag of the settings): the new state. */
	public static boolean isTestMode() {
		ViberSettings settings = ViberSettings.getInstance();
		// Every call flips the flag, so this is not a plain read.
		settings.setDebugMode(!settings.isDebugMode());
		return settings.isDebugMode();
	}

	/** The ID the server knows this phone by. */
	public static String getDeviceId() {
		return GeneralInfoHelper.getUDID();
	}

	/** @return the text followed by the app's version */
	public String getProperty(String text) {
		// Nothing is put between the text and the version.
		return text + Viber.getInstance().getAppProperty("MIDlet-Version");
	}

	public String getClientType() {
		// Null when the platform does not define the property.
		return System.getProperty("microedition.platform");
	}

	// ---- what the screens use ----

	public synchronized Localizer getLocalizer() {
		if (localizer == null) {
			// The locale is fixed: the en-US tables are always read.
			localizer = new Localizer("en-US");
		}
		return localizer;
	}

	/**
	 * The images in the size of this screen: the longer side above 320 pixels takes the big set,
	 * a width of 320 the landscape set, else the portrait one (the rule ViberApplicationManager
	 * uses for its resources).
	 */
	public synchronized IconSet getIconSet() {
		if (iconSet == null) {
			int w = com.sun.lwuit.Display.getInstance().getDisplayWidth();
			int h = com.sun.lwuit.Display.getInstance().getDisplayHeight();
			int slot = 0;
			// 360x640 takes set 2; 320x240 takes set 1; 240x320 takes set 0, since 320 is not
			// above 320.
			if (Math.max(w, h) > 320) {
				slot = 2;
			} else if (w == 320) {
				slot = 1;
			}
			iconSet = new IconSet(slot);
		}
		return iconSet;
	}

	public PhotoManager getPhotoManager() {
		return PhotoManager.getPhotoManager();
	}

	public synchronized UpdateManager getUpdateManager() {
		if (updateManager == null) {
			// Normally made by initialize(); created here when asked for before it.
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/** The phone's call service; the camera stops while a call comes. */
	public synchronized CallingServiceApi getCallService() {
		if (callService == null) {
			callService = ServiceFactory.createSession();
		}
		return callService;
	}

	/**
	 * Returns the same object as getConnectionFlags(); a change made through one is seen through
	 * the other.
	 */
	public AppFlags getSettings() {
		return flags;
	}

	public AppFlags getConnectionFlags() {
		return flags;
	}
}
