/*
 * Drives the app from outside, as a user would. Before each test a StubServer starts in a fresh
 * temp directory; run then launches a second JVM whose main boots the headless emulator and
 * carries out the step strings passed as its arguments. The child prints lines such as "udid=...
 * key=..." and a final "DONE". run collects them from the merged output, and value reads them
 * back; the server's properties file is checked as the other side. The static helpers (screen,
 * see, command, press, type, key, popup) poll the current LWUIT form for up to 30 s and send key
 * events, and ProfileJobsTest also uses them.
 */
package com.jalreren.s40.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalreren.s40.Viber;
import com.jalreren.s40.data.settings.ViberSettings;
import com.jalreren.s40.viberapi.DeviceKey;
import com.nokia.mid.ui.OverlayDisplay;
import com.nokia.mid.ui.PopupList;
import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextArea;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.InputMethodImpl;

import stubserver.StubServer;

/**
 * The register and activate jobs as a new user does them: the MIDlet runs in the headless emulator in a
 * JVM of its own (the app keeps singletons), reaching the stand-in server of this JVM through the proxy
 * settings; the user's steps are keys on the soft keys, menus and text fields.
 */
public class RegisterActivateTest {
	/**
	 * dir is the per-test temp root holding the server's state, the SMS files and home; home
	 * becomes the child JVM's user.home, so the emulator's C: drive lives under it.
	 */
	File dir, home;
	StubServer server;

	@Before
	public void start() throws Exception {
		// A new temp directory for each test keeps one test's server state, SMS files and emulator
		// record stores apart from the next test's.
		dir = Files.createTempDirectory("jobs").toFile();
		home = new File(dir, "home");
		// These are the folders that the child's fileconn.dir.private and fileconn.dir.photos
		// properties point at.
		new File(home, ".microemulator/filesystem/C:/private").mkdirs();
		new File(home, ".microemulator/filesystem/C:/Images").mkdirs();
		// Port 0 lets the server pick a free port, read back through getPort for the proxy
		// properties. The "%s" in the SMS path is filled with the full number: +1 2025550101 ends
		// up in sms-12025550101.txt.
		server = new StubServer(0, new File(dir, "state"), new File(dir, "sms-%s.txt").getPath());
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void emptyAndRejectedNumbersAreRefused() throws Exception {
		// With nothing typed, Continue ends on "Number is not valid". "00000" is then approved and
		// answered with "Invalid phone number", and the setup screen returns.
		run("cmd:Continue", "cmd:OK", "cmd:Continue", "see:Number is not valid", "cmd:Try again",
				"type:00000", "cmd:Continue", "cmd:Approve", "see:Invalid phone number", "cmd:OK", "see:SetupScreen");
		// The file name carries the country prefix 1, so a missing sms-100000.txt means no code
		// was sent for 00000.
		assertFalse(new File(dir, "sms-100000.txt").exists());
	}

	@Test
	public void registerAndActivateLeadToDetails() throws Exception {
		// The wrong code "0000" is tried first. After "Try again" the real code from the SMS file
		// is typed, so activation must succeed after a failure.
		String out = activate("type:0000", "cmd:Continue", "see:Incorrect code", "cmd:Try again");
		Properties users = new Properties();
		users.load(new FileInputStream(new File(dir, "state/backend.properties")));
		// The server keys users as "u.<udid>.". The key the app holds must equal the one the
		// server issued, and the app state printed by the "state" step must be 3.
		String key = users.getProperty("u." + value(out, "udid") + ".key");
		assertEquals("12025550101", users.getProperty("u." + value(out, "udid") + ".phone"));
		assertEquals(key, value(out, "key"));
		assertEquals("3", value(out, "appstate"));
	}

	/** Registers +1 2025550101 and activates it with the code the server sent (after the given steps). */
	String activate(String... wrong) throws Exception {
		// The wrong steps are spliced in after index 6 ("see:EnterCodeScreen"), so they run on the
		// code screen before the real code. With four wrong steps, all has 15 entries: 0–6 from
		// steps, 7–10 the wrong ones, then 11–14 the code, Continue, the details check and
		// "state".
		String[] steps = {"cmd:Continue", "cmd:OK", "see:United States +1", "type:2025550101", "cmd:Continue", "cmd:Approve",
				"see:EnterCodeScreen", "code:" + new File(dir, "sms-12025550101.txt"), "cmd:Continue", "see:DetailsScreen", "state"};
		String[] all = new String[steps.length + wrong.length];
		System.arraycopy(steps, 0, all, 0, 7);
		System.arraycopy(wrong, 0, all, 7, wrong.length);
		System.arraycopy(steps, 7, all, 7 + wrong.length, steps.length - 7);
		return run(all);
	}

	public static String value(String out, String name) {
		// Takes the first "name=" in the output up to the next whitespace; in "udid=abc key=xyz",
		// value(out, "key") gives "xyz". A missing name fails the test, with the whole output as
		// the message.
		Matcher m = Pattern.compile(name + "=(\\S*)").matcher(out);
		assertTrue(out, m.find());
		return m.group(1);
	}

	/** Starts the app in a new JVM and does the steps there, after its splash screen. */
	String run(String... steps) throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		// user.home puts the emulator's file system under the temp home. The HTTP, HTTPS and SOCKS
		// proxies all point at the StubServer port, and the hosts file and trust store come from
		// the server. The class path is this one, so the child runs this class's main.
		String[] cmd = {java, "-Duser.home=" + home, "-Djava.awt.headless=true", "-Dcom.nokia.network.access=pd", "-Dcom.nokia.mid.imei=350000000000001",
				"-Dfileconn.dir.private=file:///C:/private/", "-Dfileconn.dir.photos=file:///C:/Images/",
				"-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + server.getPort(), "-Dhttps.proxyHost=127.0.0.1",
				"-Dhttps.proxyPort=" + server.getPort(), "-DsocksProxyHost=127.0.0.1", "-DsocksProxyPort=" + server.getPort(),
				"-Djdk.net.hosts.file=" + new File(dir, "state/hosts"), "-Djavax.net.ssl.trustStore=" + server.getTrustStore(),
				"-Djavax.net.ssl.trustStorePassword=changeit", "-cp", System.getProperty("java.class.path"),
				RegisterActivateTest.class.getName()};
		String[] all = new String[cmd.length + steps.length];
		System.arraycopy(cmd, 0, all, 0, cmd.length);
		System.arraycopy(steps, 0, all, cmd.length, steps.length);
		// Standard error is merged into the output, so stack traces printed by the child reach the
		// failure message.
		Process p = new ProcessBuilder(all).redirectErrorStream(true).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		StringBuilder out = new StringBuilder();
		// The stream ends when the child exits; every line is kept for the assertion below and for
		// value.
		for (String line; (line = in.readLine()) != null;) {
			out.append(line).append('\n');
		}
		p.waitFor();
		// Only a child that finished every step prints DONE on a line of its own. A NOT SEEN exit
		// or a stack trace fails here, with the whole output shown.
		assertTrue(out.toString(), out.indexOf("\nDONE\n") >= 0);
		return out.toString();
	}

	// ---- in the app's JVM

	public static void main(String[] steps) {
		// steps ends the JVM itself with status 0 after DONE, so the exit with 1 below is reached
		// only when a step throws; the trace goes to standard output for run to capture.
		try {
			steps(steps);
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
		System.exit(1);
	}

	static void steps(String[] steps) throws Exception {
		// Boots the MIDlet headless, with record stores kept in files, classes from the system
		// class loader and the properties of the app's JAD file. The JAD path is relative to the
		// working directory.
		Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--propertiesjad", "002_com/src/main/jad/app.jad",
				Viber.class.getName()});
		// Waits up to 30 s (300 × 100 ms) until a form other than the splash screen shows; an
		// empty screen() means no form yet.
		for (int i = 0; i < 300 && (screen().length() == 0 || screen().indexOf("SplashScreen") >= 0); i++) {
			Thread.sleep(100);
		}
		for (int i = 0; i < steps.length; i++) {
			// arg is the text after the first colon. For "tap", "wait" and "state", which have no
			// colon, indexOf gives -1 and arg is the whole step, unused there. A step matching no
			// branch is skipped.
			String s = steps[i], arg = s.substring(s.indexOf(':') + 1);
			if (s.startsWith("see:") && !see(arg)) {
				System.out.println("NOT SEEN " + arg + " on " + screen());
				System.exit(1);
			} else if (s.startsWith("cmd:")) {
				command(arg);
			} else if (s.startsWith("type:")) {
				type(arg);
			} else if (s.startsWith("code:")) {
				// The first run of four digits in the SMS file is the code. A file with none makes
				// group throw, which main reports before exiting with 1.
				Matcher m = Pattern.compile("\\d{4}").matcher(new String(Files.readAllBytes(new File(arg).toPath()), "UTF-8"));
				m.find();
				type(m.group());
			} else if (s.equals("tap")) {
				InputMethodImpl touch = (InputMethodImpl) DeviceFactory.getDevice().getInputMethod();
				touch.pointerPressed(88, 110);
				touch.pointerReleased(88, 110);
			} else if (s.equals("wait")) {
				Thread.sleep(2000);
			} else if (s.startsWith("press:")) {
				press(arg);
			} else if (s.equals("state")) {
				ViberSettings v = ViberSettings.getInstance();
				// One line of space-separated name=value pairs, the format value parses in the
				// parent.
				System.out.println("udid=" + com.jalreren.s40.viberapi.GeneralInfoHelper.getUDID() + " key="
						+ DeviceKey.getInstance().getDeviceKey() + " appstate=" + v.getAppState() + " joined="
						+ v.getReceiveContactJoined() + " name=" + v.getUserName() + " server=" + v.getViberServer()
						+ " register=" + com.jalreren.s40.viberapi.ApiConstants.VIBER_HTTPREQUEST_REGISTER);
			}
		}
		System.out.println("DONE");
		System.exit(0);
	}

	/** The current screen: its class, title and every text on it. */
	public static String screen() {
		// Returns an empty string while no form is current, which the splash wait relies on.
		Form f = Display.getInstance().getCurrent();
		return f == null ? "" : f.getClass().getName() + " " + f.getTitle() + texts(f);
	}

	public static String texts(Container c) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component x = c.getComponentAt(i);
			b.append(" " + x.getClass().getSimpleName());
			// Walks depth-first. Each component adds its simple class name, then its text if it is
			// a Label or TextArea, then its children. A form with a Label "Hi" and a Button "OK"
			// yields " Label Hi Button OK", as Button is a Label.
			b.append(x instanceof Label ? " " + ((Label) x).getText() : x instanceof TextArea ? " " + ((TextArea) x).getText() : "");
			b.append(x instanceof Container ? texts((Container) x) : "");
		}
		return b.toString();
	}

	/** Waits up to 30 s for the text on screen. */
	public static boolean see(String text) throws InterruptedException {
		// Class names count as text, so see("DetailsScreen") matches the form's own class.
		for (int i = 0; i < 300 && screen().indexOf(text) < 0; i++) {
			Thread.sleep(100);
		}
		return screen().indexOf(text) >= 0;
	}

	/** Waits up to 30 s for a popup list of the phone's (drawn over the screen by the stand-ins) to show. */
	public static boolean popup() throws Exception {
		// The overlay keeps its shown layers in a private static Vector named "layers", read by
		// reflection. Any layer whose class is nested in PopupList counts as the popup.
		Field layers = OverlayDisplay.class.getDeclaredField("layers");
		layers.setAccessible(true);
		for (int i = 0; i < 300; i++) {
			Object[] shown = ((Vector<?>) layers.get(null)).toArray();
			for (int j = 0; j < shown.length; j++) {
				if (shown[j].getClass().getEnclosingClass() == PopupList.class) {
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	public static void key(int code) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		// The pause lets the app handle the key before the next one arrives.
		Thread.sleep(150);
	}

	/** The command by name: the right soft key for the back-type one, else the left one or its menu. */
	public static void command(String name) throws InterruptedException {
		Form f = null;
		// Waits up to 30 s for a current form listing the command. The bars on both sides keep
		// "Send" from matching "Send picture".
		for (int i = 0; i < 300 && commands(f = Display.getInstance().getCurrent()).indexOf("|" + name + "|") < 0; i++) {
			Thread.sleep(100);
		}
		Vector<String> menu = new Vector<String>();
		boolean back = false;
		for (int i = 0; i < f.getCommandCount(); i++) {
			Command c = f.getCommand(i);
			// The first command of type 2, 3, 6 or 7 is the back-type one and goes to the right
			// soft key. Every other command, including later ones of those types, enters the menu
			// list in form order.
			if (!back && (c.getType() == 2 || c.getType() == 3 || c.getType() == 6 || c.getType() == 7)) {
				back = true;
				if (name.equals(c.getCommandName())) {
					key(-7);
					return;
				}
			} else {
				menu.addElement(c.getCommandName());
			}
		}
		// With one menu command the left soft key triggers it directly. With more, it opens the
		// menu, key -2 is sent once per item ahead of the name, and the fire key picks it; for
		// [Continue, Help, About], "About" sends -2 twice.
		key(-6);
		if (menu.size() > 1) {
			for (int i = menu.indexOf(name); i > 0; i--) {
				key(-2);
			}
			key(-5);
		}
	}

	public static String commands(Form f) {
		String s = "|";
		// A null form gives "|", which matches no name.
		for (int i = 0; f != null && i < f.getCommandCount(); i++) {
			s += f.getCommand(i).getCommandName() + "|";
		}
		return s;
	}

	/** Presses the button with this text (or of this class) with the fire key. */
	public static void press(String name) throws InterruptedException {
		see(name);
		Form f = Display.getInstance().getCurrent();
		Component c = find(f, name);
		// find may return a non-focusable Label, so this climbs to the nearest focusable ancestor.
		while (c != null && !c.isFocusable()) {
			c = c.getParent();
		}
		focus(f, c);
		key(-5);
	}

	public static Component find(Container c, String name) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component x = c.getComponentAt(i);
			if (x.getClass().getSimpleName().equals(name) || x instanceof Label && name.equals(((Label) x).getText())) {
				return x;
			}
			Component y = x instanceof Container ? find((Container) x, name) : null;
			if (y != null) {
				return y;
			}
		}
		return null;
	}

	public static void focus(final Form f, final Component c) throws InterruptedException {
		// Focus must change on the LWUIT thread. callSerially returns at once, so the sleep gives
		// the change time to land.
		Display.getInstance().callSerially(new Runnable() {
			public void run() {
				f.setFocused(c);
			}
		});
		Thread.sleep(200);
	}

	/** Types into the first text field of the screen, after clearing it. */
	public static void type(String text) throws InterruptedException {
		Form f = Display.getInstance().getCurrent();
		for (int i = 0; i < 300 && field(f = Display.getInstance().getCurrent()) == null; i++) {
			Thread.sleep(100);
		}
		TextArea field = field(f);
		focus(f, field);
		// Key 8 is sent once per character already in the field to clear it. Then each character
		// goes as its own key code, so "2025550101" sends ten keys.
		for (int i = field.getText().length(); i > 0; i--) {
			key(8);
		}
		for (int i = 0; i < text.length(); i++) {
			key(text.charAt(i));
		}
	}

	public static TextArea field(Container c) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component x = c.getComponentAt(i);
			// Takes the first editable TextArea depth-first, passing over read-only ones.
			TextArea t = x instanceof TextArea && ((TextArea) x).isEditable() ? (TextArea) x
					: x instanceof Container ? field((Container) x) : null;
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
