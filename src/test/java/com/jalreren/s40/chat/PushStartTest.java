package com.jalreren.s40.chat;

import static org.junit.Assert.assertTrue;

import com.jalreren.s40.ui.conversationscreen.ConversationScreen;
import com.jalreren.s40.ui.conversationscreen.ConversationScreenPresenter;
import com.sun.lwuit.Display;

import java.io.BufferedReader;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import stubserver.StubServer;

/**
 * A copy that was closed when a message came is started by the push the phone's notifications enabler kept
 * for it (the enabler stand-in's store file): the app's start opens the conversation the push names. A
 * message arriving while it runs plays the app's incoming sound through the media player the app makes.
 */
public class PushStartTest {
	File dir;
	StubServer server;

	@Before
	public void start() throws Exception {
		dir = Files.createTempDirectory("push").toFile();
		server = new StubServer(0, new File(dir, "state"), new File(dir, "sms-%s.txt").getPath());
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void pushOpensItsConversationAndAnArrivingMessageSounds() throws Exception {
		ChatJobsTest.done(copy(2, "register:2125550103"));
		ChatJobsTest.done(copy(1, "register:2125550101", "known:+12125550103", "send:+12125550103:Hello B", "sent"));
		// B was closed: its enabler kept the push that names A's chat
		Files.write(new File(dir, "copy2/omb-stored.txt").toPath(),
				"{'message_token':'1','origin_phone_number':'+12125550101'}\n".getBytes("UTF-8"));
		BufferedReader b = ChatJobsTest.reader(copy(2, "opened", "got:Hello B", "sound", "got:Again"));
		StringBuilder out = new StringBuilder();
		// A sends "Again" only once B has opened the chat, so the text arrives while B is running.
		while (out.indexOf("\nOPENED ") < 0 && ChatJobsTest.read(b, out)) {
		}
		ChatJobsTest.done(copy(1, "send:+12125550103:Again", "delivered:Again"));
		while (ChatJobsTest.read(b, out)) {
		}
		assertTrue(out.toString(), out.indexOf("OPENED +12125550101") >= 0 && out.indexOf("GOT Hello B") >= 0);
		// the player the app made of its sound resource ran to its end and was closed
		assertTrue(out.toString(), out.indexOf("SOUND audio/mpeg [closed, endOfMedia, started]") >= 0);
		assertTrue(out.toString(), out.indexOf("GOT Again") >= 0);
	}

	Process copy(int n, String... steps) throws Exception {
		return ChatJobsTest.copy(dir, server, PushStartTest.class, n, steps);
	}

	// ---- in the app's JVM

	public static void main(String[] steps) throws Exception {
		// Must be set before startApp so the enabler finds the stored push at the start.
		System.setProperty("stub.omb.stored", new File(System.getProperty("user.home"), "omb-stored.txt").getPath());
		ChatJobsTest.startApp(true); // with the descriptor the enabler registers the MIDlet, so the start looks at the pushes
		for (int i = 0; i < steps.length; i++) {
			if (steps[i].equals("opened")) {
				opened();
			} else if (steps[i].equals("sound")) {
				sound();
			} else {
				ChatJobsTest.step(steps[i].split(":", 3));
			}
		}
		System.out.println("DONE");
		System.exit(0);
	}

	/** The conversation the start opened. */
	static void opened() throws Exception {
		Object current = null;
		// Waits for up to 600 × 100 ms = 60 s.
		for (int t = 0; t < 600 && !((current = Display.getInstance().getCurrent()) instanceof ConversationScreen); t++) {
			Thread.sleep(100);
		}
		Field f = ConversationScreen.class.getDeclaredField("conversationScreenPresenter");
		f.setAccessible(true);
		// If no conversation opened, the current screen itself is printed, to show what came up
		// instead.
		System.out.println("OPENED " + (current instanceof ConversationScreen
				? ((ConversationScreenPresenter) f.get(current)).getCurConversation().getID() : current));
	}

	/** The next media player the app makes: its type, and the events it gives until it is closed. */
	public static void sound() throws Exception {
		Field f = MIDletBridge.class.getDeclaredField("players");
		f.setAccessible(true);
		List players = (List) f.get(null);
		Player p = null;
		// Takes the newest player in the list. The wait lasts at least 30000 × 2 ms = 60 s.
		for (int t = 0; t < 30000 && p == null; t++) {
			synchronized (players) {
				p = players.isEmpty() ? null : (Player) players.get(players.size() - 1);
			}
			Thread.sleep(2);
		}
		if (p == null) {
			System.out.println("SOUND none");
			return;
		}
		// Sorted, so the printed set is the same whatever order the events come in.
		final Set<String> events = new TreeSet<String>();
		// A player that is already running gives no STARTED event to a listener added now, so it
		// is recorded here.
		if (p.getState() == Player.STARTED) {
			events.add(PlayerListener.STARTED);
		}
		p.addPlayerListener(new PlayerListener() {
			public void playerUpdate(Player player, String event, Object data) {
				events.add(event);
			}
		});
		// Waits for up to 5 s for CLOSED.
		for (int t = 0; t < 500 && !events.contains(PlayerListener.CLOSED); t++) {
			Thread.sleep(10);
		}
		System.out.println("SOUND " + p.getContentType() + " " + events);
	}
}
