/*
 * Tests a chat's mute, delete, draft and forward options. Each test starts copies of the app on a
 * fresh StubServer through ChatJobsTest.copy, passing a list of step words. The main method below
 * runs those steps one by one inside a copy and prints marker lines such as STATE, SOUNDS, REPLY,
 * CHATS and FORWARD, followed by DONE. The tests then search the copies' output for those lines.
 * Helpers reach private fields and methods by reflection, and they poll the current screen because
 * the app works on its own threads.
 */
package com.jalreren.s40.chat;

import static org.junit.Assert.assertTrue;

import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.data.ViberDataManager;
import com.jalreren.s40.jobs.RegisterActivateTest;
import com.jalreren.s40.ui.components.MessageField;
import com.jalreren.s40.ui.conversationscreen.ConversationScreen;
import com.jalreren.s40.ui.conversationscreen.ConversationScreenPresenter;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;

import java.io.BufferedReader;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import stubserver.StubServer;

/**
 * A chat's own options between two copies of the app (ChatJobsTest's harness): mute, deleting the chat,
 * the draft kept in the reply field, forwarding a message to a contact.
 * A is Ann of the example phonebook (+12125550101), B is Bob (+12125550103).
 */
public class ChatOptionsTest {
	/**
	 * Full numbers with the plus sign, used in known, open and send steps; register steps take the
	 * ten national digits instead.
	 */
	static final String A = "+12125550101", B = "+12125550103";
	File dir;
	StubServer server;

	@Before
	public void start() throws Exception {
		// A new temporary directory for each test, so no server state or SMS files carry over from
		// one test to the next.
		dir = Files.createTempDirectory("options").toFile();
		// The server keeps its state under dir/state and writes SMS files from the pattern, with
		// %s filled in.
		server = new StubServer(0, new File(dir, "state"), new File(dir, "sms-%s.txt").getPath());
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void mutedChatIsSilentAlsoAfterRestart() throws Exception {
		// The second copy registers first, so its number is already a user when the first copy
		// marks it known.
		ChatJobsTest.done(copy(2, "register:2125550103"));
		ChatJobsTest.done(copy(1, "register:2125550101", "known:" + B, "open:" + B, "mute"));
		// after a restart the chat opens muted and a text arriving in it makes no sound; its banner's
		// Unmute makes the next one sound
		BufferedReader a = ChatJobsTest.reader(copy(1, "open:" + B, "state", "sounds:Quiet", "unmute", "say:Go",
				"sounds:Loud"));
		// Collects everything the restarted first copy prints.
		StringBuilder again = new StringBuilder();
		// Reads until the STATE line has arrived, so the second copy only starts sending once the
		// first has reopened the muted chat and reported it.
		while (again.indexOf("\nSTATE") < 0 && ChatJobsTest.read(a, again)) {
		}
		// The second copy sends Quiet, waits for Go, which the first copy sends after unmuting,
		// and then sends Loud.
		Process b = copy(2, "known:" + A, "send:" + A + ":Quiet", "got:Go", "send:" + A + ":Loud", "delivered:Loud");
		// Drains the first copy's remaining output until its stream ends.
		while (ChatJobsTest.read(a, again)) {
		}
		ChatJobsTest.done(b);
		assertTrue(again.toString(), again.indexOf("STATE muted=true banner=true") >= 0);
		// Quiet must produce no new player and Loud exactly one.
		assertTrue(again.toString(), again.indexOf("SOUNDS Quiet 0") >= 0 && again.indexOf("SOUNDS Loud 1") >= 0);
	}

	@Test
	public void deletedChatIsGoneAlsoAfterRestart() throws Exception {
		ChatJobsTest.done(copy(2, "register:2125550103"));
		String out = ChatJobsTest.done(copy(1, "register:2125550101", "known:" + B, "send:" + B + ":Bye", "chats",
				"cmd:Back", "cmd:Main screen menu delete", "cmd:Delete", "chats"));
		// Both lines must appear: one chat before the delete and none after it.
		assertTrue(out, out.contains("CHATS [" + B + "]\n") && out.contains("CHATS []\n"));
		// A new start that only lists chats must still find none, so the delete was stored.
		assertTrue(out, ChatJobsTest.done(copy(1, "chats")).contains("CHATS []\n"));
	}

	@Test
	public void draftIsThereWhenTheChatIsOpenedAgainAlsoAfterRestart() throws Exception {
		String out = ChatJobsTest.done(copy(1, "register:2125550101", "open:" + B, "draft:Half written", "cmd:Back",
				"open:" + B, "reply"));
		assertTrue(out, out.contains("REPLY Half written\n"));
		// A new start must show the same draft.
		out = ChatJobsTest.done(copy(1, "open:" + B, "reply"));
		assertTrue(out, out.contains("REPLY Half written\n"));
	}

	@Test
	public void forwardedMessageReachesTheContactChosen() throws Exception {
		ChatJobsTest.done(copy(1, "register:2125550101"));
		// This copy stays alive after receiving the message, while the first copy forwards it
		// back.
		Process b = copy(2, "register:2125550103", "known:" + A, "send:" + A + ":Pass it on", "got:Pass it on", "linger");
		String a = ChatJobsTest.done(copy(1, "got:Pass it on", "open:" + B, "forward:Pass it on", "delivered:Pass it on"));
		String outB = ChatJobsTest.done(b);
		// The FORWARD line names the screen class, which proves the contact picker opened.
		assertTrue(a, a.contains("FORWARD com.jalreren.s40.ui.contacts.ContactScreen") && a.contains("DELIVERED Pass it on"));
		assertTrue(outB, outB.contains("GOT Pass it on"));
	}

	Process copy(int n, String... steps) throws Exception {
		return ChatJobsTest.copy(dir, server, ChatOptionsTest.class, n, steps);
	}

	// ---- in the app's JVM

	public static void main(String[] steps) throws Exception {
		ChatJobsTest.startApp(true);
		for (int i = 0; i < steps.length; i++) {
			// A limit of 3 keeps colons inside the text, so "send:+12125550103:Hi: there" becomes
			// send, +12125550103 and "Hi: there". Words without a colon give a one-element array.
			String[] s = steps[i].split(":", 3);
			if (s[0].equals("open")) {
				open(s[1]);
			} else if (s[0].equals("mute")) {
				// the conversation's mute (the group menu's Leave dialog offers it)
				presenter().setMutingForConversation(true);
				System.out.println("MUTED");
			} else if (s[0].equals("sounds")) {
				sounds(s[1]);
			} else if (s[0].equals("state")) {
				// Reports whether the conversation is muted and whether an Unmute label is
				// visible.
				System.out.println("STATE muted=" + presenter().getCurConversation().isMuted() + " banner="
						+ RegisterActivateTest.see("Unmute"));
			} else if (s[0].equals("unmute")) {
				RegisterActivateTest.press("Unmute");
			} else if (s[0].equals("say")) {
				System.out.println("SENT " + presenter().sendTextMessage(s[1]));
			} else if (s[0].equals("draft")) {
				// Reply opens the phone's editor; the user types and leaves it with Cancel
				RegisterActivateTest.command("Reply");
				TextBox box = editor();
				box.setString(s[1]);
				// Fires the editor's Cancel command.
				leave(box, Command.CANCEL);
			} else if (s[0].equals("reply")) {
				RegisterActivateTest.command("Reply");
				TextBox box = editor();
				System.out.println("REPLY " + box.getString());
				leave(box, Command.CANCEL);
			} else if (s[0].equals("cmd")) {
				RegisterActivateTest.command(s[1]);
			} else if (s[0].equals("chats")) {
				// Waits half a second before reading the list; a null list prints as [].
				Thread.sleep(500);
				Vector chats = ViberDataManager.getInstance().getConversations();
				System.out.println("CHATS " + (chats == null ? "[]" : chats.toString()));
			} else if (s[0].equals("linger")) {
				Thread.sleep(2000); // its acknowledgement goes out
			} else if (s[0].equals("forward")) {
				forward(s[1]);
			} else {
				// Any other word is handled by ChatJobsTest.step.
				ChatJobsTest.step(s);
			}
		}
		System.out.println("DONE");
		// Exits so the reader in the test sees the end of the stream.
		System.exit(0);
	}

	/** Opens the chat as the chat list does, and waits for it on screen. */
	static void open(String number) throws Exception {
		ChatJobsTest.open(Conversation.create(number, 0));
		Thread.sleep(500);
	}

	/** The conversation screen on screen, once one is. */
	static Form screen() throws Exception {
		Form f = null;
		// Polls up to 300 times, 100 ms apart, for about 30 s. On timeout it returns whatever form
		// is current.
		for (int t = 0; t < 300 && !((f = Display.getInstance().getCurrent()) instanceof ConversationScreen); t++) {
			Thread.sleep(100);
		}
		return f;
	}

	static ConversationScreenPresenter presenter() throws Exception {
		// The presenter is private, so it is read by reflection.
		Field f = ConversationScreen.class.getDeclaredField("conversationScreenPresenter");
		f.setAccessible(true);
		return (ConversationScreenPresenter) f.get(screen());
	}

	/** Counts the media players the app makes from the arrival of the text on, for 1 s. */
	static void sounds(String text) throws Exception {
		Field f = MIDletBridge.class.getDeclaredField("players");
		f.setAccessible(true);
		// The emulator's static list of players the app has created.
		List players = (List) f.get(null);
		List seen = new ArrayList();
		synchronized (players) {
			// Snapshots the existing players so that only new ones are counted.
			seen.addAll(players);
		}
		int before = seen.size();
		long end = Long.MAX_VALUE;
		// Runs until a 60 s deadline, or until 1 s after the text first appears, whichever is
		// earlier. Example: the text is found at 3 s, so the loop stops at 4 s.
		for (long t = System.currentTimeMillis() + 60000; System.currentTimeMillis() < Math.min(t, end);) {
			if (end == Long.MAX_VALUE && ChatJobsTest.find(text, true) != null) {
				end = System.currentTimeMillis() + 1000;
			}
			// Locks the list because app threads add players while it is being read.
			synchronized (players) {
				for (int i = 0; i < players.size(); i++) {
					if (!seen.contains(players.get(i))) {
						seen.add(players.get(i));
					}
				}
			}
			Thread.sleep(2);
		}
		// The count of players that appeared during the window.
		System.out.println("SOUNDS " + text + " " + (seen.size() - before));
	}

	/** The phone's full-screen editor the reply field opened. */
	static TextBox editor() throws Exception {
		DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// Waits up to 100 × 100 ms for a TextBox, then casts whatever is current.
		for (int t = 0; t < 100 && !(da.getCurrent() instanceof TextBox); t++) {
			Thread.sleep(100);
		}
		return (TextBox) da.getCurrent();
	}

	/** Leaves the editor with its command of the type given. */
	static void leave(TextBox box, int type) throws Exception {
		// getCommands is not public, so it is invoked by reflection.
		Method m = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector cmds = (Vector) m.invoke(box);
		// Fires every command of the given type, not just the first one.
		for (int i = 0; i < cmds.size(); i++) {
			if (((Command) cmds.elementAt(i)).getCommandType() == type) {
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) cmds.elementAt(i), box);
			}
		}
		Thread.sleep(500);
	}

	/** Focuses the message with the text, then Forward via app -> Contact -> the picker's first contact. */
	static void forward(String text) throws Exception {
		Form f = screen();
		RegisterActivateTest.focus(f, field(f, text));
		RegisterActivateTest.command("Forward via app");
		RegisterActivateTest.see("Forward to");
		RegisterActivateTest.key(-2); // the menu lists Group, Contact
		RegisterActivateTest.key(-5);
		RegisterActivateTest.see("ContactScreen");
		System.out.println("FORWARD " + RegisterActivateTest.screen());
		RegisterActivateTest.key(-5);
	}

	static Component field(Container c, String text) {
		// Searches depth-first and returns the first field, in child order, whose text message has
		// exactly this text, or null if none matches.
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component x = c.getComponentAt(i);
			if (x instanceof MessageField && ((MessageField) x).getMessage() instanceof TextMessage
					&& text.equals(((TextMessage) ((MessageField) x).getMessage()).getText())) {
				return x;
			}
			Component y = x instanceof Container ? field((Container) x, text) : null;
			if (y != null) {
				return y;
			}
		}
		return null;
	}
}
