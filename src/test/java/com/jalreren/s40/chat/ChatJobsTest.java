package com.jalreren.s40.chat;

import static org.junit.Assert.assertTrue;

import com.jalreren.s40.Viber;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.data.ViberDataManager;
import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.data.settings.ViberSettings;
import com.jalreren.s40.ui.SplashScreen;
import com.jalreren.s40.ui.conversationscreen.ConversationScreen;
import com.jalreren.s40.ui.conversationscreen.ConversationScreenPresenter;
import com.jalreren.s40.ui.mainscreen.MainScreenView;
import com.jalreren.s40.util.ViberApplicationManager;
import com.jalreren.s40.viberapi.ViberAPIFactory;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.TextArea;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stubserver.StubServer;

/**
 * Chats between two copies of the app: each copy is the MIDlet in the headless emulator in a JVM of its
 * own (own IMEI and storage), both against the stand-in server of this JVM. A copy registers through
 * the API, sends through the conversation presenter and sees what arrives in its data manager.
 */
public class ChatJobsTest {
	File dir;
	StubServer server;

	@Before
	public void start() throws Exception {
		dir = Files.createTempDirectory("chat").toFile();
		// Port 0 lets the stub server pick a free port, and copies reach it through their proxy
		// settings. Each SMS it sends lands in a file named from sms-%s.txt.
		server = new StubServer(0, new File(dir, "state"), new File(dir, "sms-%s.txt").getPath());
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void textReachesTheOtherCopyWithReceiptAlsoWhenItWasClosed() throws Exception {
		// Copy 2 (B) only registers and then ends, so B is closed when A sends.
		done(copy(2, "register:2125550103"));
		// A keeps running while B acts, so its output is read line by line.
		BufferedReader a = reader(copy(1, "register:2125550101", "known:+12125550103", "send:+12125550103:Hello B",
				"delivered:Hello B", "got:Gr%C3%BC%C3%9Fe", "got:Bye"));
		StringBuilder out = new StringBuilder();
		// A's output is read only until it reports the send, and then B is started.
		while (out.indexOf("\nSENT ") < 0 && read(a, out)) {
		}
		// B was closed when A sent: the text comes with get_recent_messages at its start; its answer
		// reaches A through A's stream
		// B sends several texts to A, which is online (until B's last one): each becomes delivered
		String b = done(copy(2, "got:Hello B", "known:+12125550101", "send:+12125550101:Hi A", "send:+12125550101:How are you",
				"send:+12125550101:Fine", "delivered:Hi A", "delivered:How are you", "delivered:Fine",
				"send:+12125550101:Gr%C3%BC%C3%9Fe", "send:+12125550101:Bye", "sent"));
		// B did not have the chat open, so the text still counts as unread.
		assertTrue(b, b.contains("GOT Hello B unread=1 last=Hello B"));
		assertTrue(b, b.contains("DELIVERED Hi A\nDELIVERED How are you\nDELIVERED Fine\n"));
		// A has the chat open: the answer is read at once
		while (read(a, out)) {
		}
		assertTrue(out.toString(), out.indexOf("DELIVERED Hello B") >= 0 && out.indexOf("GOT Bye unread=0") >= 0);
		// a text with letters beyond ASCII arrives as it was written
		assertTrue(out.toString(), out.indexOf("GOT Gr%C3%BC%C3%9Fe unread=0") >= 0);
	}

	@Test
	public void unregisteredNumberIsOfferedAnInviteBySms() throws Exception {
		String out = done(copy(1, "register:2125550101", "send:+12125550104:Hi C", "invite"));
		// This number was never registered, so the send fails and the invite dialog's text is
		// checked.
		assertTrue(out, out.contains("SENT false") && out.contains("does not have the app"));
		assertTrue(out, out.contains("localapp://sms/compose?to=+12125550104"));
	}

	Process copy(int n, String... steps) throws Exception {
		return copy(dir, server, ChatJobsTest.class, n, steps);
	}

	/** Starts copy n of the app in a new JVM whose main (in the class given) does the steps. */
	public static Process copy(File dir, StubServer server, Class<?> main, int n, String... steps) throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		// n gives each copy its own home (storage) and IMEI. Every proxy points at the stub
		// server, and the trust store lets TLS accept the stub server's certificate.
		String[] cmd = {java, "-Duser.home=" + new File(dir, "copy" + n), "-Djava.awt.headless=true",
				"-Dcom.nokia.mid.imei=35000000000000" + n, "-Dcom.nokia.network.access=pd",
				"-Dfileconn.dir.private=file:///C:/private/", "-Dchat.sms=" + new File(dir, "sms-%s.txt"),
				"-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + server.getPort(), "-Dhttps.proxyHost=127.0.0.1",
				"-Dhttps.proxyPort=" + server.getPort(), "-DsocksProxyHost=127.0.0.1", "-DsocksProxyPort=" + server.getPort(),
				"-Djdk.net.hosts.file=" + new File(dir, "state/hosts"), "-Djavax.net.ssl.trustStore=" + server.getTrustStore(),
				"-Djavax.net.ssl.trustStorePassword=changeit", "-cp", System.getProperty("java.class.path"),
				main.getName()};
		// This creates, under the copy's home, the emulator folder behind fileconn.dir.private.
		new File(dir, "copy" + n + "/.microemulator/filesystem/C:/private").mkdirs();
		// The steps follow the command as the arguments of the copy's main.
		String[] all = new String[cmd.length + steps.length];
		System.arraycopy(cmd, 0, all, 0, cmd.length);
		System.arraycopy(steps, 0, all, cmd.length, steps.length);
		// stderr is merged into stdout, so a single reader sees all of the copy's output.
		return new ProcessBuilder(all).redirectErrorStream(true).start();
	}

	public static BufferedReader reader(Process p) {
		return new BufferedReader(new InputStreamReader(p.getInputStream()));
	}

	/** One more line of the copy's output, false at its end (which must follow DONE). */
	public static boolean read(BufferedReader in, StringBuilder out) throws Exception {
		String line = in.readLine();
		// Each line is kept with its newline, so searches such as "\nDONE\n" match whole lines.
		out.append(line == null ? "" : line + "\n");
		// Output that ends without DONE means a step failed, and the assertion message then shows
		// everything the copy printed.
		assertTrue(out.toString(), line != null || out.indexOf("\nDONE\n") >= 0);
		return line != null;
	}

	public static String done(Process p) throws Exception {
		BufferedReader in = reader(p);
		StringBuilder out = new StringBuilder();
		while (read(in, out)) {
		}
		return out.toString();
	}

	// ---- in the app's JVM

	public static void main(String[] steps) throws Exception {
		startApp(false);
		run(steps, ChatJobsTest::step);
	}

	/** One step of a copy, split at its first two colons. */
	public interface Step {
		void run(String[] s) throws Exception;
	}

	/** Runs each of a copy's steps, then prints DONE (which read() looks for) and ends the copy's JVM. */
	public static void run(String[] steps, Step step) throws Exception {
		for (int i = 0; i < steps.length; i++) {
			// The split is limited to 3 parts, so the text after "send:+number:" may itself
			// contain colons.
			step.run(steps[i].split(":", 3));
		}
		System.out.println("DONE");
		// Exiting ends the JVM at once, so the parent's reader hits end of output just after DONE.
		System.exit(0);
	}

	/** Starts the app in the headless emulator (with the descriptor, as start.sh does, the enabler gives it
	 * its push id at once) and waits until its start has left the splash screen, so the screen the start
	 * opens can't replace one a step opens; a failed step ends the JVM. */
	public static void startApp(boolean descriptor) throws Exception {
		// An exception escaping a step ends the copy with status 1 before DONE is printed, and
		// read() then fails with the copy's output.
		Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				e.printStackTrace(System.out);
				System.exit(1);
			}
		});
		Headless.main(descriptor ? new String[] {"--rms", "file", "--appclassloader", "system", "--propertiesjad",
				"002_com/src/main/jad/app.jad", Viber.class.getName()} : new String[] {"--rms", "file", "--appclassloader",
				"system", Viber.class.getName()});
		// The wait is up to 600 rounds of 100 ms, which is 60 s.
		for (int i = 0; i < 600 && (Display.getInstance().getCurrent() == null || Display.getInstance().getCurrent() instanceof SplashScreen); i++) {
			Thread.sleep(100);
		}
	}

	/** One step: register:number, known:+number, send:+number:text, got:text, delivered:text, sent, invite. A
	 * text is URL-encoded (so that letters beyond ASCII need no locale) and printed as given. */
	public static void step(String[] s) throws Exception {
		if (s[0].equals("register")) {
			ViberAPIFactory.getViberAPI().sendRegisterRequest("1", "US", s[1], "0"); // no push token
			ViberSettings.getInstance().setRegistrationInfo("1", s[1]);
			// The stub server writes the SMS to a file named from country code 1 plus the number.
			// The first four digits in that file are taken as the activation code.
			Matcher m = Pattern.compile("\\d{4}").matcher(new String(Files.readAllBytes(
					new File(System.getProperty("chat.sms").replace("%s", "1" + s[1])).toPath()), "UTF-8"));
			// If the file has no four digits, find returns false and group throws, which ends the
			// copy.
			m.find();
			ViberAPIFactory.getViberAPI().sendActivateRequest(m.group());
			ViberSettings.getInstance().setAppState(3);
			ViberApplicationManager.getInstance().startStreaming();
		} else if (s[0].equals("known")) {
			// This waits up to 60 s for the contact manager to list the number as registered, and
			// goes on either way.
			for (int t = 0; t < 600 && !ContactManager.getInstance().isRegisteredNumber(s[1]); t++) {
				Thread.sleep(100);
			}
		} else if (s[0].equals("send")) {
			final ConversationScreen[] screen = new ConversationScreen[1];
			final String number = s[1];
			// The screen is built on LWUIT's own thread. The one-element array carries it out of
			// the Runnable.
			Display.getInstance().callSeriallyAndWait(new Runnable() {
				public void run() {
					screen[0] = new ConversationScreen(Conversation.create(number, 0), true);
				}
			}, 0);
			// The presenter is a private field and is reached through reflection, so the result of
			// sending can be printed after SENT.
			Field f = ConversationScreen.class.getDeclaredField("conversationScreenPresenter");
			f.setAccessible(true);
			System.out.println("SENT " + ((ConversationScreenPresenter) f.get(screen[0])).sendTextMessage(URLDecoder.decode(s[2], "UTF-8")));
		} else if (s[0].equals("got") || s[0].equals("delivered")) {
			String seen = null;
			String text = URLDecoder.decode(s[1], "UTF-8");
			// got waits for a received message and delivered waits for a delivered one, each for
			// up to 60 s.
			for (int t = 0; t < 600 && (seen = find(text, s[0].equals("got"))) == null; t++) {
				Thread.sleep(100);
			}
			if (seen != null && s[0].equals("got")) {
				Thread.sleep(500); // a text is stored before the open chat marks it read: the count once that is done
				seen = find(text, true);
			}
			// The encoded text from the step is printed back, so the output stays ASCII and
			// matches what the test expects.
			System.out.println(seen == null ? null : seen.replace(text, s[1]));
		} else if (s[0].equals("sent")) {
			System.out.println(sent() ? "ALL SENT" : "NOT ALL SENT");
		} else if (s[0].equals("invite")) {
			String texts = "";
			// The text areas of the current form are read until the invite dialog's wording
			// appears, for up to 30 s.
			for (int t = 0; t < 300 && (texts = texts(Display.getInstance().getCurrent())).indexOf("have the app") < 0; t++) {
				Thread.sleep(100);
			}
			System.out.println("DIALOG " + texts);
			// The left soft key answers the dialog, and the 2 s wait lets the app act on it before
			// the copy ends.
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-6);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(-6);
			Thread.sleep(2000);
		}
	}

	/** Opens the conversation as the chat list does (it lets go of the main screen first, which else shows
	 * itself again when its list changes) and waits until it is on screen. */
	public static ConversationScreen open(final Conversation c) throws Exception {
		final ConversationScreen[] screen = new ConversationScreen[1];
		Display.getInstance().callSeriallyAndWait(new Runnable() {
			public void run() {
				if (Display.getInstance().getCurrent() instanceof MainScreenView) {
					((MainScreenView) Display.getInstance().getCurrent()).release();
				}
				screen[0] = new ConversationScreen(c, true);
			}
		}, 0);
		// The wait is up to 30 s. The screen is returned even if it never became current.
		for (int t = 0; t < 300 && Display.getInstance().getCurrent() != screen[0]; t++) {
			Thread.sleep(100);
		}
		return screen[0];
	}

	/** Waits (up to 30 s) until this copy has sent messages and each has left it. */
	public static boolean sent() throws InterruptedException {
		for (int t = 0; t < 300 && !allSent(); t++) {
			Thread.sleep(100);
		}
		return allSent();
	}

	static boolean allSent() {
		ViberDataManager dm = ViberDataManager.getInstance();
		Vector convs = dm.getConversations();
		int n = 0;
		for (int i = 0; convs != null && i < convs.size(); i++) {
			Message[] ms = dm.getMessagesForConversation((Conversation) convs.elementAt(i), null);
			for (int j = 0; ms != null && j < ms.length; j++, n++) {
				// A single message with a status below MESSAGE_STATUS_SENT makes the answer false.
				if (ms[j].getStatus() < Message.MESSAGE_STATUS_SENT) {
					return false;
				}
			}
		}
		// With no messages at all, nothing counts as sent.
		return n > 0;
	}
	/** A message with the text that came in (or was delivered), with its conversation's unread count. */
	static String find(String text, boolean incoming) {
		ViberDataManager dm = ViberDataManager.getInstance();
		Vector convs = dm.getConversations();
		for (int i = 0; convs != null && i < convs.size(); i++) {
			Conversation c = (Conversation) convs.elementAt(i);
			Message[] ms = dm.getMessagesForConversation(c, null);
			for (int j = 0; ms != null && j < ms.length; j++) {
				if (ms[j] instanceof TextMessage && text.equals(((TextMessage) ms[j]).getText())) {
					// A text with any other status is passed over, so a sent copy of the same text
					// does not count as received.
					if (incoming && ms[j].getStatus() == Message.MESSAGE_STATUS_RECEIVED) {
						// the chat list shows the conversation with this last message
						return "GOT " + text + " unread=" + dm.getUnreadMessagesCountForConversation(c)
								+ " last=" + ((TextMessage) dm.getLatestMessageForConversation(c)).getText();
					}
					if (!incoming && ms[j].getStatus() == Message.MESSAGE_STATUS_DELIVERED) {
						return "DELIVERED " + text;
					}
				}
			}
		}
		return null;
	}

	static String texts(Container c) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; c != null && i < c.getComponentCount(); i++) {
			Component x = c.getComponentAt(i);
			// Texts are gathered from text areas at any depth, each preceded by a space.
			b.append(x instanceof TextArea ? " " + ((TextArea) x).getText() : "");
			b.append(x instanceof Container ? texts((Container) x) : "");
		}
		return b.toString();
	}
}
