package com.jalreren.s40.screens;

import static org.junit.Assert.assertTrue;

import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.b.a.textfield.ListComponent;
import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.chat.ChatJobsTest;
import com.jalreren.s40.chat.PushStartTest;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Pushes and the phonebook in the suite's second MIDlet (the 001 part's screens), against the stand-in
 * server, with copies of the first MIDlet (ChatJobsTest's steps) as the other parties: copy 1 is the
 * 001 form (+1 2025550101, the example phonebook in a file of its own).
 */
public class PushSyncScreensTest {
	final ScreensJobsTest screens = new ScreensJobsTest();

	@Before
	public void start() throws Exception {
		screens.start();
	}

	@After
	public void stop() throws Exception {
		screens.stop();
	}

	Process copy(int n, Class<?> main, String... steps) throws Exception {
		return ChatJobsTest.copy(screens.dir, screens.server, main, n, steps);
	}

	/** Copy 1's output up to the line starting with "appstate=" (a step "state"). */
	static String untilState(BufferedReader in, StringBuilder out) throws Exception {
		while (out.indexOf("appstate=") < 0 && ChatJobsTest.read(in, out)) {
		}
		return out.toString();
	}

	@Test
	public void keptPushOpensTheSendersChatWhichSoundsAndTheSenderIsAddedToThePhonebook() throws Exception {
		ChatJobsTest.done(copy(2, PushStartTest.class, "register:2125550105"));
		// copy 1 gets a chat with the sender, who is not in its phonebook
		BufferedReader first = ChatJobsTest.reader(copy(1, PushSyncScreensTest.class,
				ScreensJobsTest.activation(screens.dir, "2025550101", "list:Hello zero")));
		StringBuilder out = new StringBuilder();
		untilState(first, out);
		ChatJobsTest.done(copy(2, PushStartTest.class, "known:+12025550101", "send:+12025550101:Hello zero", "sent"));
		while (ChatJobsTest.read(first, out)) {
		}
		ChatJobsTest.done(copy(2, PushStartTest.class, "send:+12025550101:Hello one", "sent"));
		// copy 1 was closed: its enabler kept the push, which opens that chat
		Files.write(new File(screens.dir, "copy1/omb-stored.txt").toPath(),
				"{'message_token':'1','origin_phone_number':'+12125550105','message_text':'+12125550105: Hello one'}\n".getBytes("UTF-8"));
		BufferedReader a = ChatJobsTest.reader(copy(1, PushSyncScreensTest.class, "sound", "see:ConversationScreen", "msgs:Hello one", "state",
				"cmd:Add to contacts", "see:TextBox", "text:Dora", "cmd:OK", "see:ConversationScreen Dora", "state"));
		out = new StringBuilder();
		untilState(a, out);
		assertTrue(out.toString(), out.toString().matches(
				"(?s).*MSGS [^\n]*\\{Hello zero status=4\\} \\{Hello one status=4\\}\nappstate=3 screen=ConversationScreen \\+12125550105 .*"));
		while (ChatJobsTest.read(a, out)) {
		}
		// the player the app made of its incoming sound ran to its end and was closed
		assertTrue(out.toString(), out.indexOf("SOUND audio/mpeg [closed, endOfMedia, started]") >= 0);
		assertTrue(out.toString(), out.indexOf("screen=ConversationScreen Dora") >= 0 && out.indexOf("Add to contacts|\n") < 0);
		String book = new String(Files.readAllBytes(new File(screens.dir, "copy1/contacts.txt").toPath()), "UTF-8");
		assertTrue(book, book.contains("Dora") && book.contains("12125550105"));
		// the push ID the enabler gave ("127.0.0.1:port", hex) reached the server
		String users = new String(Files.readAllBytes(new File(screens.dir, "state/backend.properties").toPath()), "UTF-8");
		assertTrue(users, users.contains("push=3132372e302e302e313a"));
	}

	@Test
	public void phonebookIsCheckedWithTheServerAndAContactWhoJoinsShowsUp() throws Exception {
		ChatJobsTest.done(copy(2, PushStartTest.class, "register:2125550103"));
		screens.activate(1);
		BufferedReader a = ChatJobsTest.reader(copy(1, PushSyncScreensTest.class, "cmd:Create", "list:Bob Jones", "cmd:Back",
				"see:MainScreenView", "state", "see:Carla Contact has joined", "cmd:View", "see:ConversationScreen Carla", "state"));
		StringBuilder out = new StringBuilder();
		untilState(a, out);
		// the app users of the phonebook: Bob, not Carla who has not joined yet
		assertTrue(out.toString(), out.indexOf("[Bob Jones]") >= 0 && out.indexOf("[Carla]") < 0);
		ChatJobsTest.done(copy(3, PushStartTest.class, "register:2125550104"));
		while (ChatJobsTest.read(a, out)) {
		}
		assertTrue(out.toString(), out.indexOf("screen=ConversationScreen Carla") >= 0);
	}

	// ---- in the app's JVM

	/** Copy 1 with the phone's kept pushes and its phonebook in files of its home. */
	public static void main(String[] steps) throws Exception {
		String home = System.getProperty("user.home");
		System.setProperty("stub.omb.stored", new File(home, "omb-stored.txt").getPath());
		File book = new File(home, "contacts.txt");
		if (!book.exists()) {
			try (InputStream in = PushSyncScreensTest.class.getResourceAsStream("/stubs/contacts.txt")) {
				Files.copy(in, book.toPath());
			}
		}
		System.setProperty("stubs.contacts", book.getPath());
		ScreensJobsTest.startApp();
		ChatJobsTest.run(steps, PushSyncScreensTest::step);
	}

	/** ChatScreensJobsTest's steps and: text:TEXT (typed in the full screen editor), list:TEXT (waits up to
	 * 30 s for the item in the screen's lists, then prints them), sound (PushStartTest.sound). */
	static void step(String[] s) throws Exception {
		if (s[0].equals("text")) {
			((TextBox) ScreensJobsTest.current()).setString(s[1]);
		} else if (s[0].equals("list")) {
			String items = "";
			for (int i = 0; i < 300 && (items = items(((ScreenCanvas) ScreensJobsTest.current()).root)).indexOf(s[1]) < 0; i++) {
				Thread.sleep(100);
			}
			System.out.println("LIST" + items);
		} else if (s[0].equals("sound")) {
			PushStartTest.sound();
		} else {
			ChatScreensJobsTest.step(s);
		}
	}

	/** The items of the lists in this component. */
	static String items(Component c) {
		String s = "";
		for (int i = 0; c instanceof ListComponent && i < ((ListComponent) c).getCount(); i++) {
			s += " [" + ((ListComponent) c).getModel().getItem(i) + "]";
		}
		for (int i = 0; c instanceof Container && i < ((Container) c).children.size(); i++) {
			s += items((Component) ((Container) c).children.elementAt(i));
		}
		return s;
	}
}
