/*
 * Checks for newer application versions and posts an update notification. The holder class builds
 * the singleton on the first getInstance call. The constructor records the current version and OS,
 * creates a Timer and starts a thread that runs checkUpdates. checkAvailableVersion reads a text
 * response, and stop cancels the Timer.
 */
package com.jalreren.s40.viberapi;

import com.jalreren.s40.data.ViberUpdateNotification;
import com.jalreren.s40.data.settings.ViberSettings;
import com.jalreren.s40.util.ViberApplicationManager;

import java.util.Timer;

public final class UpdateChecker {
	
	private static final long ONE_HOUR = 1000 * 60 * 60;
	private static final long ONE_DAY = ONE_HOUR * 24;
	
	private static final String LATEST_VERSION_TXT = "http://updates.app.example/blackberry/latestversion.txt";
	private static final char NEW_LINE = '\n';
	private static final char SPACE = ' ';
	
	private final String currentVersion;
	private final int currentOS;
	
	private Timer timer;
		
	private static class UpdateCheckerHolder
	{			
		/**
		 * The JVM runs this class initialization once, on first access, even with concurrent
		 * callers, so no explicit locking is needed.
		 */
		public static UpdateChecker instance = new UpdateChecker();
	}
	
	private UpdateChecker () {
		this.currentVersion = "0.1";
		this.currentOS = ViberApplicationManager.getInstance ().getOSVersion ();
		
		this.timer = new Timer ();
		
		new Thread () {		    
			public void run () {			    		
				checkUpdates ();
			}
		}.start ();
	}
	
	public static UpdateChecker getInstance() {
		return UpdateCheckerHolder.instance;
	}
		
	public void checkUpdates () {
	}

	public void stop () {
		if (this.timer != null) {
			this.timer.cancel ();
		}
	}
	
	/**
	 * The first line of response is the newest version. It is compared to currentVersion with
	 * String.compareTo, so the comparison is by characters: "0.1" against "0.2" is negative, which
	 * counts as newer. The following lines are searched for one starting with the OS number and a
	 * space; with OS 5, the line "5 x" yields the update URL "x". Only lines ending in a newline
	 * are searched. The check time is saved whether or not an update was found.
	 */
	private void checkAvailableVersion (String response) {
		if (response != null && response.length () > 0) {
			String newVersion = null;
			int currIndex = response.indexOf (NEW_LINE);
			if (currIndex != -1) {
				newVersion = response.substring (0, currIndex).trim ();				
			}

			if (newVersion != null && currentVersion.compareTo (newVersion) < 0) {
				String updateUrl = null;
				String controlString = currentOS + " ";
				int lineStart = currIndex + 1;
				while ((currIndex = response.indexOf (NEW_LINE, lineStart)) != -1) {
					String currentLine = response.substring (lineStart, currIndex).trim ();
					if (currentLine.startsWith (controlString)) {
						updateUrl = currentLine.substring (controlString.length ()).trim ();
						break;
					}
					
					lineStart = currIndex + 1;
					if (lineStart >= response.length ()) {
						break;
					}
				}
				
				if (updateUrl != null && updateUrl.length () > 0) {
					ViberNotificationQueue.getInstance ().addToQueue (ViberNotificationQueue.NotificationEvent.
							createNotificationReceivedEvent (
									new ViberUpdateNotification (newVersion, updateUrl, System.currentTimeMillis ())));
				}
			}
		}
		
		ViberSettings.getInstance ().setLastUpdateCheckingTime (System.currentTimeMillis ());
	}
}// UpdateChecker
