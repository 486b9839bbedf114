package com.jalreren.s40.screens;

import static org.junit.Assert.assertTrue;

import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.b.a.textfield.ListComponent;
import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.bubble.MessageField;
import com.jalreren.s40.chat.ChatJobsTest;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.TextMessage;
import com.ui.screen.MidletState;

import java.io.BufferedReader;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.InputMethodImpl;

import stubserver.StubServer;

/**
 * The chat jobs of the suite's second MIDlet (the 001 part's lcdui screens), used by taps, soft-key
 * commands and keys: copy 1 of it (+1 202 555 0199, not in the example phonebook) talks through the
 * stand-in server of this JVM with a copy of the first MIDlet (ChatJobsTest's steps) as Bob
 * (+1 212 555 0103) and another copy of the second as Ann (+1 212 555 0102); Carla (0104) has no app.
 */
public class ChatScreensJobsTest {
	File dir;
	StubServer server;

	@Before
	public void start() throws Exception {
		// Each test gets a fresh temp folder, so the server state and the per-number SMS files of
		// one run never reach the next.
		dir = Files.createTempDirectory("chatscreens").toFile();
		// The %s in the SMS file name is filled with a phone number, one file per number; bob()
		// waits for Bob's file to appear.
		server = new StubServer(0, new File(dir, "state"), new File(dir, "sms-%s.txt").getPath());
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void chatListCountsUnreadSearchesOpensAndDeletesAChat() throws Exception {
		// Bob sends both texts before copy 1 starts, so its first list shows his chat with two
		// unread.
		Process bob = bob("known:+12025550199", "send:+12025550199:Hi there", "send:+12025550199:How are you");
		String out = ChatJobsTest.done(copy(1, activation("2025550199", "list:How are you", "state",
				"cmd:Search field label", "keys:Bo", "state", "list", "keys:x", "see:No results", "state", "list",
				"cmd:Close search", "row:Bob", "msgs:How are you", "cmd:Back", "list:Bob", "hold:Bob", "cmd:Delete",
				"cmd:Delete", "see:Main screen no messages")));
		ChatJobsTest.done(bob);
		// The badge reads 2 because neither text had been opened yet when the list was printed.
		assertTrue(out, out.contains("messageText=How are you timeText=") && out.contains("badgeText=2 unreadCount=2")
				&& out.contains("Main screen caption (1)"));
		// the search for Bo finds his chat, Box none
		assertTrue(out, out.matches("(?s).*\\[Bo\\][^\n]*\nLIST \\{ title=Bob.*\\[Box\\][^\n]*\nLIST\n.*"));
		// the chat opened shows both texts; back on the list it has none unread
		assertTrue(out, out.matches("(?s).*MSGS \\{Hi there status=4\\} \\{How are you status=4\\}\n.*LIST[^\n]*unreadCount=0.*"));
	}

	@Test
	public void composeOpensAChatChecksANumberInvitesBySmsAndCreatesAGroup() throws Exception {
		// Bob only has to be registered, so the picker can offer him as an app contact.
		ChatJobsTest.done(bob());
		BufferedReader ann = ChatJobsTest.reader(copy(2, activation("2125550102", "await:Add you to group Default group name",
				"cmd:View", "msgs:Hello group")));
		StringBuilder annOut = new StringBuilder();
		// Copy 1 waits until Ann is active (appstate=3), so its sync finds her. A false from read
		// also ends the wait.
		while (annOut.indexOf("appstate=3") < 0 && ChatJobsTest.read(ann, annOut)) {
		}
		String out = ChatJobsTest.done(copy(1, activation("2025550199", "cmd:Create", "list:Ann Miller", "keys:+12125550104",
				"row:12125550104 Add this number", "see:Not an app number", "cmd:OK", "cmd:Back", "row:Ann", "cmd:Done",
				"see:ConversationScreen Ann Miller", "cmd:Back", "cmd:Settings", "tap:Invite by sms", "row:Carla", "cmd:Back",
				"cmd:Create", "row:Ann", "row:Bob", "see:2/15", "cmd:Done", "see:Default group name", "cmd:Reply",
				"keys:Hello group", "cmd:Send", "msgs:status=3")));
		// the picker offers the contacts that have the app
		assertTrue(out, out.matches("(?s).*\nLIST \\{[^}]*Ann Miller[^}]*\\} \\{[^}]*Bob Jones[^}]*\\}\n.*"));
		// Tapping Carla in Invite by sms opens an SMS to her number, because she has no app.
		assertTrue(out, out.contains("localapp://sms/compose?to=+12125550104;"));
		assertTrue(out, out.contains("MSGS {Hello group status=3}"));
		// Drains Ann's output to its end, after copy 1 has finished.
		while (ChatJobsTest.read(ann, annOut)) {
		}
		// Ann has the group text as received (status 4).
		assertTrue(annOut.toString(), annOut.indexOf("MSGS {Hello group status=4}") >= 0);
	}

	@Test
	public void conversationSendsAndReceivesWithReceiptsResendsAFailedTextAndKeepsADraft() throws Exception {
		// Bob's steps run in order. He only sends after he gets "Hi Bob", and that is the order
		// the MSGS assertion below expects.
		Process bob = bob("known:+12025550199", "got:Hi Bob", "send:+12025550199:Hi there", "send:+12025550199:How are you",
				"got:Sent again");
		// a text sent while the phone has no data connection fails; once it is back, Resend delivers it; a text
		// left in the reply field when a message is tapped is the chat's draft when it opens again; once sent it
		// is gone
		String out = ChatJobsTest.done(copy(1, activation("2025550199", "cmd:Create", "row:Bob", "cmd:Done",
				"see:ConversationScreen Bob Jones", "cmd:Reply", "keys:Hi Bob", "cmd:Send", "msgs:How are you",
				"msgs:Hi Bob status=3", "net:na", "keys:Sent again", "cmd:Send", "see:No connectivity", "cmd:OK",
				"msgs:Sent again status=0", "net:pd", "bubble:Sent again", "cmd:Resend message", "msgs:Sent again status=3",
				"cmd:Reply", "keys:Later", "bubble:Hi there", "cmd:Back", "row:Bob", "cmd:Reply", "see:[Later]", "cmd:Send",
				"msgs:Later", "bubble:Hi there", "cmd:Back", "row:Bob", "cmd:Reply", "keys:x", "see:[x]")));
		String b = ChatJobsTest.done(bob);
		// Both of Bob's texts show as received after the text copy 1 sent first.
		assertTrue(out, out.contains("MSGS {Hi Bob status=3} {Hi there status=4} {How are you status=4}"));
		// The same text first failed (status 0) and then, after Resend, was delivered (status 3)
		// at the end of the chat.
		assertTrue(out, out.contains("{Sent again status=0}") && out.contains("{How are you status=4} {Sent again status=3}"));
		assertTrue(b, b.contains("GOT Hi Bob") && b.contains("GOT Sent again"));
	}

	/** Bob, the first MIDlet, registered before copy 1 starts (so copy 1's first sync finds him), then the steps. */
	Process bob(String... steps) throws Exception {
		// Registration goes first, so it runs before the caller's steps.
		String[] all = new String[steps.length + 1];
		all[0] = "register:2125550103";
		System.arraycopy(steps, 0, all, 1, steps.length);
		// Bob always runs as copy 3.
		Process p = ChatJobsTest.copy(dir, server, ChatJobsTest.class, 3, all);
		// Waits up to 60 s (600 × 100 ms) for Bob's SMS file. After a timeout it goes on anyway,
		// and the failure shows up later.
		for (int i = 0; i < 600 && !new File(dir, "sms-12125550103.txt").exists(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1000);
		return p;
	}

	Process copy(int n, String... steps) throws Exception {
		return ChatJobsTest.copy(dir, server, ChatScreensJobsTest.class, n, steps);
	}

	/** See ScreensJobsTest.activation. */
	String[] activation(String number, String... steps) {
		return ScreensJobsTest.activation(dir, number, steps);
	}

	// ---- in the app's JVM

	public static void main(String[] steps) throws Exception {
		// Runs in the child JVM that ChatJobsTest.copy starts, one step per argument.
		ScreensJobsTest.startApp();
		ChatJobsTest.run(steps, ChatScreensJobsTest::step);
	}

	/**
	 * The steps of ScreensJobsTest and: list[:TEXT] (prints the rows of the screen's lists, once a row shows
	 * the text, waiting up to 2 min), row:TEXT (taps the row that shows the text), hold:TEXT (presses it
	 * long), keys:TEXT (types into the focused editor), msgs[:TEXT] (prints the conversation's messages, once
	 * they show the text), bubble:TEXT (taps the message), net:pd|na (the phone's data connection on or off),
	 * await:TEXT (see, waiting up to 2 min).
	 */
	public static void step(String[] s) throws Exception {
		// Rejoins a step split on ':'. For example, {"list","a","b"} gives "a:b". Anything after
		// s[2] is lost.
		String arg = s.length > 1 ? s[1] + (s.length > 2 ? ":" + s[2] : "") : null;
		if (s[0].equals("list") || s[0].equals("msgs")) {
			String shown = null;
			// Polls for up to 2 min (1200 × 100 ms). With no text, "" matches at once. The screen
			// is printed even when the text never showed.
			for (int i = 0; i < 1200 && ((shown = shown(s[0], null)).indexOf(arg == null ? "" : arg) < 0); i++) {
				Thread.sleep(100);
			}
			System.out.println(s[0].toUpperCase() + shown);
		} else if (s[0].equals("row") || s[0].equals("hold")) {
			// Waits up to 30 s for the row. shown() returns "null" when there is none. After a
			// timeout the tap lands on the last tapX, tapY.
			for (int i = 0; i < 300 && shown("row", arg).equals("null"); i++) {
				Thread.sleep(100);
			}
			InputMethodImpl touch = (InputMethodImpl) DeviceFactory.getDevice().getInputMethod();
			touch.pointerPressed(tapX, tapY);
			// The tap sleeps 0 ms. The hold keeps the pointer down for 1.5 s.
			Thread.sleep(s[0].equals("hold") ? 1500 : 0); // a long press opens the row's menu
			touch.pointerReleased(tapX, tapY);
		} else if (s[0].equals("keys")) {
			for (int i = 0; i < arg.length(); i++) {
				ScreensJobsTest.key(arg.charAt(i));
			}
		} else if (s[0].equals("bubble")) {
			// Does not wait: the message must already be laid out. If none matches, c is null and
			// this throws.
			Component c = bubble(root(), arg);
			ScreensJobsTest.tap(c.getAbsoluteX() + c.getWidth() / 2, c.getAbsoluteY() + c.getHeight() / 2);
		} else if (s[0].equals("net")) {
			// The value is passed to the app as given. It takes effect the next time the app reads
			// the property.
			System.setProperty("com.nokia.network.access", arg);
		} else if (s[0].equals("await")) {
			for (int i = 0; i < 4 && !ScreensJobsTest.see(arg); i++) {
			}
			ScreensJobsTest.step(new String[] {"see", arg});
		} else {
			ScreensJobsTest.step(s);
		}
		Thread.sleep(300);
	}

	static Component root() {
		// null when the current screen is not a ScreenCanvas. shown() then returns "null".
		return ScreensJobsTest.current() instanceof ScreenCanvas ? ((ScreenCanvas) ScreensJobsTest.current()).root : null;
	}

	/**
	 * Read on the lcdui thread (a list paints its rows with one shared cell): the rows of the lists ("list"),
	 * the row that shows the text ("row") or the messages ("msgs"); "null" when there is none.
	 */
	static String shown(final String what, final String text) throws Exception {
		final String[] shown = new String[1];
		final CountDownLatch read = new CountDownLatch(1);
		// Reads on the lcdui thread, so the read does not run while a list is painting with its
		// shared cell.
		Display.getDisplay(MidletState.getMidlet()).callSerially(new Runnable() {
			public void run() {
				try {
					shown[0] = root() == null ? null : what.equals("msgs") ? messages(root()) : rows(root(), text);
				} catch (Exception e) {
					// An exception becomes the returned text, so the polling loops keep polling
					// instead of failing.
					shown[0] = e.toString();
				}
				read.countDown();
			}
		});
		// If the read takes more than 5 s, shown[0] is still null and "null" is returned.
		read.await(5, TimeUnit.SECONDS);
		return String.valueOf(shown[0]);
	}

	/**
	 * Set by rows() when a row matches and read by the row and hold steps. It is static, so it
	 * holds the last match.
	 */
	static int tapX, tapY;

	/**
	 * The rows of each list under c: what its cells show (their String and int fields, their texts); with a
	 * text, the first row that shows it (its middle in tapX, tapY) or null.
	 */
	static String rows(Component c, String text) throws Exception {
		String s = "";
		if (c instanceof ListComponent) {
			ListComponent l = (ListComponent) c;
			// cellExtent is not public, so it is called by reflection to get the row height.
			Method extent = ListComponent.class.getDeclaredMethod("cellExtent");
			extent.setAccessible(true);
			for (int i = 0; i < l.getCount(); i++) {
				// Each row gets a new cell, because the list repaints one shared cell and cannot
				// be read from it afterwards.
				Component cell = l.getCellFactory().createCell(l, l.getModel().getItem(i), i, false);
				String row = "";
				// Walks from the cell's class up to, but not including, Component. Only String and
				// int fields are printed: ints always (so unreadCount=0 shows), Strings only when
				// not null.
				for (Class<?> k = cell.getClass(); k != Component.class; k = k.getSuperclass()) {
					for (Field f : k.getDeclaredFields()) {
						f.setAccessible(true);
						Object v = f.getType() == String.class || f.getType() == int.class ? f.get(cell) : null;
						row += v == null ? "" : " " + f.getName() + "=" + v;
					}
				}
				row += ScreensJobsTest.texts(cell);
				if (text != null && row.indexOf(text) >= 0) {
					// Middle of row i, less the list's scroll. For example, contentY 50, h 40, i
					// 2, offsetY 30 gives 50 + 80 − 30 + 20 = 120.
					int h = (Integer) extent.invoke(l);
					tapX = l.getContentX() + 10;
					tapY = l.getContentY() + i * h - l.offsetY + h / 2;
					return row;
				}
				s += " {" + row + " }";
			}
		}
		// Without a text, the rows of all nested lists are concatenated. With a text, the first
		// match anywhere ends the search.
		for (int i = 0; c instanceof Container && i < ((Container) c).children.size(); i++) {
			String r = rows((Component) ((Container) c).children.elementAt(i), text);
			if (text != null && r != null) {
				return r;
			}
			s += text == null ? r : "";
		}
		return text == null ? s : null;
	}

	/** The conversation's texts as its bubbles hold them, with their status (0 failed, 2 sent, 3 delivered, 4 received). */
	static String messages(Component c) {
		String s = "";
		// Only text bubbles are printed. Other message kinds are skipped, but their children are
		// still searched.
		if (c instanceof MessageField && ((MessageField) c).message instanceof TextMessage) {
			Message m = ((MessageField) c).message;
			s += " {" + ((TextMessage) m).getText() + " status=" + m.getStatus() + "}";
		}
		for (int i = 0; c instanceof Container && i < ((Container) c).children.size(); i++) {
			s += messages((Component) ((Container) c).children.elementAt(i));
		}
		return s;
	}

	/**
	 * Exact text match, depth first, the first bubble wins. Returns null when none matches.
	 */
	static Component bubble(Component c, String text) {
		if (c instanceof MessageField && ((MessageField) c).message instanceof TextMessage
				&& text.equals(((TextMessage) ((MessageField) c).message).getText())) {
			return c;
		}
		Component found = null;
		for (int i = 0; found == null && c instanceof Container && i < ((Container) c).children.size(); i++) {
			found = bubble((Component) ((Container) c).children.elementAt(i), text);
		}
		return found;
	}
}
