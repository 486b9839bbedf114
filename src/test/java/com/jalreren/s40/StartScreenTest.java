package com.jalreren.s40;

import static org.junit.Assert.assertEquals;

import com.jalreren.s40.data.settings.ViberSettings;
import com.jalreren.s40.ui.SetupScreen;
import com.jalreren.s40.ui.SplashScreen;
import com.jalreren.s40.ui.WelcomeScreen;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet starts in the headless emulator and shows the screen its saved app state picks. Each
 * start is a JVM of its own (the app keeps singletons) sharing one record store folder.
 */
public class StartScreenTest {

	@Test
	public void firstScreenFollowsSavedAppState() throws Exception {
		// The emulator's file record stores live under this user.home, so both starts see the same
		// saved app state.
		File home = Files.createTempDirectory("app-home").toFile();
		try {
			// A fresh store: the welcome screen; its Continue opens setup, which saves app state 1 (and
			// OK on setup's address book question saves that access is granted).
			assertEquals(WelcomeScreen.class.getName(), start(home, true));
			// Started again: setup comes first.
			assertEquals(SetupScreen.class.getName(), start(home, false));
		} finally {
			// The folder is removed even when an assertion fails.
			delete(home);
		}
	}

	private static void delete(File file) {
		File[] inside = file.listFiles();
		// listFiles returns null for a plain file, and that ends the recursion.
		for (int i = 0; inside != null && i < inside.length; i++) {
			delete(inside[i]);
		}
		file.delete();
	}

	/** Runs main below in a new JVM and returns the first screen it reports. */
	private static String start(File home, boolean pressContinue) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder pb = new ProcessBuilder(java, "-Duser.home=" + home, "-Djava.awt.headless=true",
				// the app's requests go to a closed loopback port, never to the hosts the code names
				"-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=9", "-Dhttps.proxyHost=127.0.0.1", "-Dhttps.proxyPort=9",
				"-DsocksProxyHost=127.0.0.1", "-DsocksProxyPort=9",
				"-cp", System.getProperty("java.class.path"), StartScreenTest.class.getName(), String.valueOf(pressContinue));
		pb.redirectErrorStream(true);
		Process p = pb.start();
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String first = null;
		// The child's output is read to its end so the child never blocks on a full pipe. If
		// several FIRST lines appear, the last one wins.
		for (String line; (line = out.readLine()) != null;) {
			if (line.startsWith("FIRST ")) {
				first = line.substring(6);
			}
		}
		p.waitFor();
		return first;
	}

	/** In the new JVM: start the MIDlet, report the first screen after the splash, maybe press Continue. */
	public static void main(String[] args) throws Exception {
		// File record stores persist between starts. The system class loader lets this JVM reach
		// the app's singletons, such as ViberSettings.
		Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", Viber.class.getName()});
		Form first = waitFor(false, null);
		System.out.println("FIRST " + (first == null ? null : first.getClass().getName()));
		// args[0] is the pressContinue flag passed by start, so only the first start presses
		// anything.
		if (first != null && Boolean.valueOf(args[0]).booleanValue()) {
			// the welcome screen adds Continue after it is shown: pressed once it is there, again if the press
			// was lost, until setup has saved app state 1
			ViberSettings settings = ViberSettings.getInstance();
			// pressed starts at -50 so the first press can happen at once. Later presses come at
			// least 50 rounds (5 s) apart, and the loop gives up after 300 rounds (30 s).
			for (int i = 0, pressed = -50; i < 300 && settings.getAppState() != 1; i++) {
				if (first.getCommandCount() > 0 && i - pressed >= 50) {
					leftSoftKey(); // Continue
					pressed = i;
				}
				Thread.sleep(100);
			}
			// Setup's address book question is a dialog, and OK answers it.
			waitFor(true, null);
			leftSoftKey(); // OK
			for (int i = 0; i < 300 && !settings.isAccessGranted(); i++) {
				Thread.sleep(100);
			}
		}
		// Ending the JVM here lets start's read loop reach the end of the output.
		System.exit(0);
	}

	private static void leftSoftKey() {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-6);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(-6);
	}

	/** Waits up to 30 s for a form (a dialog if asked) other than the splash and the given one. */
	private static Form waitFor(boolean dialog, Form other) throws InterruptedException {
		// The wait is 300 rounds of 100 ms, which is 30 s. Null is returned if no matching form
		// appeared.
		for (int i = 0; i < 300; i++) {
			Form f = Display.getInstance().getCurrent();
			if (f != null && !(f instanceof SplashScreen) && f != other && (!dialog || f instanceof Dialog)) {
				return f;
			}
			Thread.sleep(100);
		}
		return null;
	}
}
