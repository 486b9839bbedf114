package com.jalreren.s40.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.b.a.textfield.NativeTextField;
import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.api.ViberApiImpl;
import com.jalreren.s40.chat.ChatJobsTest;
import com.jalreren.s40.jobs.RegisterActivateTest;
import com.jalreren.s40.settings.ViberSettings;
import com.ui.screen.MidletState;

import java.io.BufferedReader;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.InputMethodImpl;

import stubserver.StubServer;

/**
 * The account jobs of the suite's second MIDlet (the 001 part's lcdui screens), as a user does them
 * by taps, soft-key commands and typed keys: each start is the MIDlet in the headless emulator in a
 * JVM of its own (copy 1, see ChatJobsTest.copy) against the stand-in server of this JVM.
 */
public class ScreensJobsTest {
	File dir;
	StubServer server;

	@Before
	public void start() throws Exception {
		dir = Files.createTempDirectory("screens").toFile();
		// Port 0 takes a free port. %s is the number with its country code, e.g.
		// sms-12025550101.txt, the file the code step reads.
		server = new StubServer(0, new File(dir, "state"), new File(dir, "sms-%s.txt").getPath());
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/** Starts copy n of the second MIDlet, does the steps and gives its output (which ends in DONE). */
	String run(int n, String... steps) throws Exception {
		return ChatJobsTest.done(ChatJobsTest.copy(dir, server, ScreensJobsTest.class, n, steps));
	}

	/** Registers +1 202555010n from a first start and activates it (see activation). */
	public String activate(int n) throws Exception {
		// n is appended to 202555010, so only 1 to 9 keep ten digits: activate(1) gives
		// 2025550101.
		return run(n, activation(dir, "202555010" + n));
	}

	/** Registers and activates +1 number through the setup screens (address book access granted, the detected
	 * country, the code the server sent), skips the details screen, then the steps. */
	public static String[] activation(File dir, String number, String... steps) {
		String[] a = {"see:WelcomeScreen", "tap:Enter app", "cmd:OK", "see:United States +1", "type:" + number,
				"cmd:Continue", "cmd:Approve", "see:EnterCodeScreen", "code:" + new File(dir, "sms-1" + number + ".txt"),
				"cmd:Continue", "see:DetailsScreen", "cmd:Skip", "see:MainScreenView", "state"};
		String[] all = new String[a.length + steps.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(steps, 0, all, a.length, steps.length);
		return all;
	}

	@Test
	public void registerAndActivateOpenTheMainScreenAlsoAfterARestart() throws Exception {
		String out = activate(1);
		assertEquals(out, "3", RegisterActivateTest.value(out, "appstate"));
		// the server goes down for 40 s (the stream is restarted meanwhile) and comes back: one stream thread;
		// then the close dialog's Cancel reads "No" (the string table's NO is the country)
		BufferedReader in = ChatJobsTest.reader(ChatJobsTest.copy(dir, server, ScreensJobsTest.class, 1,
				"see:MainScreenView", "streams", "cmd:Exit", "see:Close application?", "cmd:No", "see:MainScreenView"));
		StringBuilder sb = new StringBuilder();
		// The server is stopped only once copy 1 has reported the stream up.
		while (sb.indexOf("CONNECTED") < 0 && ChatJobsTest.read(in, sb)) {
		}
		// The server returns on the same port, the one copy 1 was started with.
		int port = server.getPort();
		server.stop();
		// The 40 s outage is shorter than the 45 s the streams step waits after the drop, so the
		// server is back before threads are counted.
		Thread.sleep(40000);
		server = new StubServer(port, new File(dir, "state"), new File(dir, "sms-%s.txt").getPath());
		while (ChatJobsTest.read(in, sb)) {
		}
		assertTrue(sb.toString(), sb.indexOf("STREAMS 1\n") >= 0);
	}

	// ---- in the app's JVM

	public static void main(String[] steps) throws Exception {
		startApp();
		ChatJobsTest.run(steps, ScreensJobsTest::step);
	}

	/** Starts the second MIDlet in the headless emulator (as start.sh does, with the descriptor) and waits
	 * until its start has left the splash screen; a failed step ends the JVM. */
	public static void startApp() throws Exception {
		// The handler covers only this thread. Its failure goes to stdout, which the test's JVM
		// reads, and ends the JVM with 1.
		Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				e.printStackTrace(System.out);
				System.exit(1);
			}
		});
		Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--propertiesjad",
				"002_com/src/main/jad/app.jad", ScreensMidlet.class.getName()});
		// Up to 600 polls of 100 ms (60 s).
		for (int i = 0; i < 600 && (current() == null || current() instanceof SplashScreen); i++) {
			Thread.sleep(100);
		}
	}

	/** One step: see:text, cmd:label, tap:text, type:text, code:file, key:code, wait, streams, state. */
	public static void step(String[] s) throws Exception {
		String arg = s.length > 1 ? s[1] + (s.length > 2 ? ":" + s[2] : "") : null;
		// Only a failed "see" step ends the JVM. The others go on.
		if (s[0].equals("see") && !see(arg)) {
			System.out.println("NOT SEEN " + arg + " on " + screen());
			System.exit(1);
		} else if (s[0].equals("cmd")) {
			command(arg);
		} else if (s[0].equals("tap")) {
			see(arg);
			Component c = find(arg);
			tap(c.getAbsoluteX() + c.getWidth() / 2, c.getAbsoluteY() + c.getHeight() / 2);
		} else if (s[0].equals("type")) {
			type(arg);
		} else if (s[0].equals("code")) {
			Matcher m = Pattern.compile("\\d{4}").matcher(new String(Files.readAllBytes(new File(arg).toPath()), "UTF-8"));
			m.find();
			type(m.group());
		} else if (s[0].equals("key")) {
			key(Integer.parseInt(arg));
		} else if (s[0].equals("wait")) {
			Thread.sleep(2000);
		} else if (s[0].equals("streams")) { // the stream up, then down; 45 s later its live threads
			for (int i = 0; i < 300 && !ViberApiImpl.getInstance().isConnected(); i++) {
				Thread.sleep(100);
			}
			System.out.println("CONNECTED");
			for (int i = 0; i < 300 && ViberApiImpl.getInstance().isConnected(); i++) {
				Thread.sleep(100);
			}
			// Gives the stream time to reconnect before its threads are counted.
			Thread.sleep(45000);
			int n = 0;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// Counts every live thread in the JVM by simple class name, so a thread left by a
				// restart makes it more than 1.
				n += t.getClass().getSimpleName().equals("StreamingThread") ? 1 : 0;
			}
			System.out.println("STREAMS " + n);
		} else if (s[0].equals("state")) {
			ViberSettings v = ViberSettings.getInstance();
			System.out.println("appstate=" + v.getAppState() + " screen=" + screen());
		}
		// A 300 ms pause after every step lets the UI act on it.
		Thread.sleep(300);
	}

	static Displayable current() {
		return MidletState.getMidlet() == null ? null : Display.getDisplay(MidletState.getMidlet()).getCurrent();
	}

	/** The current screen: its class, title, texts and commands (an alert: its title, text and commands). */
	public static String screen() throws Exception {
		Displayable d = current();
		if (d == null) {
			return "";
		}
		// A screen without a title adds "null".
		String s = d.getClass().getSimpleName() + " " + d.getTitle();
		if (d instanceof Alert) {
			s += " " + ((Alert) d).getString();
		}
		if (d instanceof ScreenCanvas) {
			ScreenCanvas c = (ScreenCanvas) d;
			// Overlay texts are shown here, but find does not search the overlay.
			s += texts(c.root) + texts(c.getSecondaryRoot()) + texts(c.getOverlay());
		}
		for (int i = 0; i < commands(d).size(); i++) {
			s += " |" + ((Command) commands(d).elementAt(i)).getLabel() + "|";
		}
		return s;
	}

	static String texts(Component c) {
		String s = c == null || c.getText() == null ? "" : " " + c.getText();
		s += c instanceof NativeTextField ? " [" + ((NativeTextField) c).editor.getContent() + "]" : "";
		for (int i = 0; c instanceof Container && i < ((Container) c).children.size(); i++) {
			s += texts((Component) ((Container) c).children.elementAt(i));
		}
		return s;
	}

	static Vector commands(Displayable d) throws Exception {
		// Displayable has no public getter for its commands, so it is called by reflection.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector) m.invoke(d);
	}

	/** Waits up to 30 s for the text on screen. */
	public static boolean see(String text) throws Exception {
		for (int i = 0; i < 300 && screen().indexOf(text) < 0; i++) {
			Thread.sleep(100);
		}
		return screen().indexOf(text) >= 0;
	}

	/** The command by its label on the current screen, as the soft keys or the menu choose it. */
	public static void command(String label) throws Exception {
		// The label is awaited between bars, so it matches a whole command label, not part of a
		// screen text. A miss there still falls through to the search below.
		see("|" + label + "|");
		Displayable d = current();
		Vector cs = commands(d);
		for (int i = 0; i < cs.size(); i++) {
			if (label.equals(((Command) cs.elementAt(i)).getLabel())) {
				// Fires the command as the soft keys would, without a key press.
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) cs.elementAt(i), d);
				return;
			}
		}
		System.out.println("NO COMMAND " + label + " on " + screen());
		System.exit(1);
	}

	/** The component of the current screen whose text holds this text, or of this class. */
	static Component find(String text) {
		Displayable d = current();
		ScreenCanvas c = (ScreenCanvas) d;
		Component x = find(c.root, text);
		// The root is searched before the secondary root, and the first match wins.
		return x != null ? x : find(c.getSecondaryRoot(), text);
	}

	static Component find(Component c, String text) {
		if (c == null) {
			return null;
		}
		// A class's simple name must match exactly, while text matches on containment.
		if (c.getClass().getSimpleName().equals(text) || c.getText() != null && c.getText().indexOf(text) >= 0) {
			return c;
		}
		for (int i = 0; c instanceof Container && i < ((Container) c).children.size(); i++) {
			Component x = find((Component) ((Container) c).children.elementAt(i), text);
			if (x != null) {
				return x;
			}
		}
		return null;
	}

	/** A finger's tap: the pointer is down a tenth of a second, so what the press starts may run before the release. */
	public static void tap(int x, int y) throws InterruptedException {
		InputMethodImpl touch = (InputMethodImpl) DeviceFactory.getDevice().getInputMethod();
		touch.pointerPressed(x, y);
		Thread.sleep(100);
		touch.pointerReleased(x, y);
		Thread.sleep(300);
	}

	public static void key(int code) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		Thread.sleep(100);
	}

	/** Taps the screen's text field and types the text into it, after clearing it. */
	public static void type(String text) throws Exception {
		NativeTextField f = null;
		// Polls up to 30 s for an editable field. Assumes the screen is a ScreenCanvas.
		for (int i = 0; i < 300 && (f = (NativeTextField) field(((ScreenCanvas) current()).root)) == null; i++) {
			Thread.sleep(100);
		}
		tap(f.getAbsoluteX() + f.getWidth() / 2, f.getAbsoluteY() + f.getHeight() / 2);
		// One key 8 for each character already in the editor.
		for (int i = f.editor.getContent().length(); i > 0; i--) {
			key(8);
		}
		keys(text);
	}

	/** Types the text with key presses only, into the editor that has the keys. */
	public static void keys(String text) throws InterruptedException {
		for (int i = 0; i < text.length(); i++) {
			// Each character goes as its own code as the key code, e.g. '3' as 51.
			key(text.charAt(i));
		}
	}

	static Component field(Component c) {
		// Read-only fields are skipped, and the first editable one in depth-first order is taken.
		if (c instanceof NativeTextField && ((NativeTextField) c).isEditable()) {
			return c;
		}
		for (int i = 0; c instanceof Container && i < ((Container) c).children.size(); i++) {
			Component x = field((Component) ((Container) c).children.elementAt(i));
			if (x != null) {
				return x;
			}
		}
		return null;
	}
}
