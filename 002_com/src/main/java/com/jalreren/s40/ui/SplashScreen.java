package com.jalreren.s40.ui;

import com.sun.lwuit.Component;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.layouts.BoxLayout;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.settings.ViberSettings;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.ui.conversationscreen.ConversationScreen;
import com.jalreren.s40.ui.mainscreen.MainScreenView;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ViberApplicationManager;
import com.jalreren.s40.viberapi.AppToken;
import com.jalreren.s40.viberapi.BaseNotificationListener;
import com.jalreren.s40.viberapi.PushMessagesProcessor;
import com.jalreren.s40.viberapi.ViberAPIFactory;

import java.io.IOException;
import java.util.Calendar;

public class SplashScreen extends Form {
	private static final String SPLASH_VIBER_LOGO = "/img/splash_screen_viber_logo.png";

	private static final String SPLASH_LOADING_IMG = "/img/loading.png";

	private static final String SPLASH_COPYRIGHT_IMG = "/img/copyright.png";

	private static final int SPLASH_BACKGROUND_COLOR = 0xF8F8F8;

	private static final int VIBER_LOGO_LEFT_MARGIN = 25;

	private static final int VIBER_LOGO_TOP_MARGIN = 10;

	private static final int DELAY = 1000;

	ViberApplicationManager appManager = ViberApplicationManager.getInstance();

	private L10nResources resBundle = null;

	/**
	 * Created and nulled only on the background thread; waitForRecentMessages dereferences it, so
	 * it may only be called between registration and the unregister step.
	 */
	RecentMessagesListener recentMsgsListener;

	//debug methods--
	final void out(String message) {
		Logger.print("SplashScreen: " + message);
	}

	public SplashScreen() {
		Logger.print("== SplashScreen entered");

		/*
		 * Initialize string resources
		 */
		appManager.initStringResources();
		// resBundle must be set before initScreen, which reads the native title from it.
		resBundle = ViberApplicationManager.getInstance().getResourceBundle();
		/*
		 * Init screen.
		 */
		initScreen();

		// initScreen has already shown the form here, so the splash is visible before the start-up
		// thread begins its blocking work.
		System.gc();

		new Thread() {
			public void run() {
				recentMsgsListener = new RecentMessagesListener();
				// Register RecentMessagesListener before init() starts the stream, so its
				// onPushConnected is not missed
				ViberAPIFactory.getViberAPI().registerNotificationListener(recentMsgsListener);

				// Initialize application manager
				appManager.init();

				// A value outside 0 to 3 opens no screen, but the listener is still unregistered
				// and initialization is still completed.
				int startState = ViberSettings.getInstance().getAppState();

				if (startState != 3) {
					//Clear AppToken
					AppToken.getInstance().clear();
				}
				switch (startState) {
					case 3:
						// main screen: check pushes
						PushMessagesProcessor.PushIDs[] pushIDs = waitForPushMessageProcessor();
						out("===== pushed numbers: " + pushIDs);
						//find push id. and open conversation
						if (pushIDs != null && pushIDs.length == 1) {
							waitForRecentMessages();
							openConversationScreen(pushIDs[0].id, pushIDs[0].groupType);
						} else {
							if (pushIDs != null && pushIDs.length != 0){
								waitForRecentMessages();
							}
							new MainScreenView();
						}
						break;
					case 0:
						new WelcomeScreen();
						break;
					case 1:
						new SetupScreen();
						break;
					case 2:
						new EnterCodeScreen().show();
						break;
				}

				// The NID wait runs on its own thread, so completeInitialization below does not
				// wait for the update request.
				if (startState == 3) {
					waitForNIDAndSendUpd();
				}

				//Prepare app to finish
				
				ViberAPIFactory.getViberAPI().unregisterNotificationListener(recentMsgsListener);
				recentMsgsListener = null;
				
				// Unregistering last keeps onPushConnected observable for the whole routing step.
				appManager.completeInitialization();
			}
		}.start();

	}

	/**
	 * Polls the listener flag once a second until it is set or 30000 ms of wall-clock time have
	 * passed since the call. The worst case is therefore a little over 30 seconds. An interrupted
	 * sleep is printed and polling goes on.
	 */
	final void waitForRecentMessages() {
		//	for 30 sec
		long TIME_OUT = 30 * 1000;
		long before = Calendar.getInstance().getTime().getTime();

		while (!recentMsgsListener.isGetRecentMsgsSended()
				&& Calendar.getInstance().getTime().getTime() - before < TIME_OUT) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A NID of "0" yields an empty array at once, without touching the processor. Otherwise the
	 * call blocks, checking every second with no timeout, until the processor no longer reports
	 * started, and then returns its ids, which the caller also accepts as null.
	 */
	final PushMessagesProcessor.PushIDs[] waitForPushMessageProcessor() {
		String nid = appManager.getNID();
		
		if (nid.equals("0")) {
			return new PushMessagesProcessor.PushIDs[0];	
		}
		
		PushMessagesProcessor pmp = PushMessagesProcessor.getInstance();
		while (pmp.isStarted()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return pmp.getPushedIDs();
	}

	final void openConversationScreen(String id, int groupType){
		Conversation c = Conversation.create(id, groupType);
		new ConversationScreen(c, true);	
	}

	/**
	 * Polls for the NID a few times in the background and, once it is known,
	 * sends an update phone request.
	 */
	final void waitForNIDAndSendUpd() {
		new Thread(new Runnable() {
			public void run() {
				final int NUMBER_OF_REQUESTS = 10;
				final ViberApplicationManager appMgr = ViberApplicationManager.getInstance();
				// try a few times
				int i = 0;
				String nid;
				// There is no sleep between attempts, so getNID is called at most eleven times
				// back to back: the check with i equal to 10 is the last.
				while ((nid = appMgr.getNID()).equalsIgnoreCase(("0"))
						&& (i < NUMBER_OF_REQUESTS)) {
					i++;
				}

				// if we got a nid, send update 
				if (!nid.equals("0")){	
					ViberAPIFactory.getViberAPI().sendUpdatePhoneRequest(nid);	
				}
			}
		}).start();
	}

	//	 init screen
	private void initScreen() {
		Image splashLogo = null;
		Image loadingImg = null;
		Image copyrightImg = null;

		Label splashLogoLabel = null;
		Label loadingLabel = null;
		Label copyrightsLabel = null;

		setNativeTitle(resBundle.getString("VIBER"));

		setLayout(new BoxLayout(BoxLayout.Y_AXIS));

		// loading images
		try {
			// An IOException leaves the failing image and any later ones null, and the labels are
			// still built with those icons.
			splashLogo = Image.createImage(SPLASH_VIBER_LOGO);
			loadingImg = Image.createImage(SPLASH_LOADING_IMG);
			copyrightImg = Image.createImage(SPLASH_COPYRIGHT_IMG);
		} catch (IOException e) {
			Logger.print("Image not found");
			e.printStackTrace();
		}

		// set background
		getStyle().setBgColor(SPLASH_BACKGROUND_COLOR);

		// prepare viber logo
		splashLogoLabel = new Label();
		splashLogoLabel.setIcon(splashLogo);
		splashLogoLabel.getStyle().setBgTransparency(0);
		splashLogoLabel.getStyle().setAlignment(Component.CENTER);

		// set margins for viber logo image
		splashLogoLabel.getStyle().setMargin(
				com.sun.lwuit.Component.LEFT,
				VIBER_LOGO_LEFT_MARGIN);
		splashLogoLabel.getStyle().setMargin(
				com.sun.lwuit.Component.TOP,
				VIBER_LOGO_TOP_MARGIN);

		// Calculate loading label margin
		final int loadingLabelMargin = (UIHelper.getScreenHeight(this) - splashLogoLabel
				.getPreferredH()) / 2;

		// prepare loading image 
		loadingLabel = new Label();
		loadingLabel.setIcon(loadingImg);
		loadingLabel.getStyle().setBgTransparency(0);
		loadingLabel.getStyle().setAlignment(Component.CENTER);
		// The loading label's top margin is half the usable height left under the logo, using
		// preferred heights. For example, a usable height of 300 and a logo height of 100 give a
		// margin of 100.
		loadingLabel.getStyle().setMargin(
				com.sun.lwuit.Component.TOP,
				loadingLabelMargin);

		// Calculate copyrights label margin
		final int copyrightsLabelMargin = UIHelper.getScreenHeight(this)
				- splashLogoLabel.getPreferredH() - loadingLabel.getPreferredH()
				- loadingLabelMargin;

		// prepare copyrights image
		copyrightsLabel = new Label();
		copyrightsLabel.setIcon(copyrightImg);
		copyrightsLabel.getStyle().setBgTransparency(0);
		copyrightsLabel.getStyle().setAlignment(Component.CENTER);
		copyrightsLabel.getStyle().setMargin(
				com.sun.lwuit.Component.TOP,
				copyrightsLabelMargin);

		addComponent(splashLogoLabel);
		addComponent(loadingLabel);
		addComponent(copyrightsLabel);
		this.show();

	}

	/**
	 * The flag starts false, is set by onPushConnected and is never reset. It is read from the
	 * start-up thread by polling.
	 */
	static class RecentMessagesListener extends BaseNotificationListener {

		private boolean getRecentMsgsSended = false;

		public void onPushConnected() {
			getRecentMsgsSended = true;
		}

		public boolean isGetRecentMsgsSended() {
			return getRecentMsgsSended;
		}

	}

}
