package com.jalreren.s40.chat;

import static org.junit.Assert.assertTrue;

import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.jobs.RegisterActivateTest;
import com.jalreren.s40.ui.components.BubbleMessage;
import com.jalreren.s40.ui.conversationscreen.ConversationScreen;
import com.jalreren.s40.ui.mainscreen.MainScreenPresenter;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import stubserver.StubServer;

/**
 * The chat list, a failed message and the typing indicator, between two copies of the app (each in a
 * JVM of its own, see ChatJobsTest) against the stand-in server of this JVM; the user's steps are keys
 * and commands on the app's screens.
 */
public class ChatListJobsTest {
	File dir;
	StubServer server;
	/**
	 * While the server is down, this socket holds its port, so connections are accepted but never
	 * answered.
	 */
	ServerSocket hung;

	@Before
	public void start() throws Exception {
		dir = Files.createTempDirectory("chatlist").toFile();
		server = new StubServer(0, new File(dir, "state"), new File(dir, "sms-%s.txt").getPath());
	}

	@After
	public void stop() throws Exception {
		server.stop();
		// The socket is also closed here in case the test failed before closing it.
		if (hung != null) {
			hung.close();
		}
	}

	@Test
	public void chatListOpensSearchesAndDeletesAfterConfirmation() throws Exception {
		ChatJobsTest.done(copy(2, "register:2125550103"));
		String a = ChatJobsTest.done(copy(1, "register:2125550101", "known:+12125550103", "send:+12125550103:Hello Bob",
				"cmd:Back", "list", "key:-5", "shown", "cmd:Back", "cmd:Search", "type:jo", "list",
				"type:hello", "list", "type:ann", "list", "cmd:Search", "cmd:Main screen menu delete", "cmd:Cancel", "list",
				"cmd:Main screen menu delete", "cmd:Delete", "list"));
		// the list; the chat opened from it; found by name, by text, not found; kept on cancel, gone on delete
		assertTrue(a, a.replaceAll("(?m)^(?!LIST|SHOWN).*\n", "").equals("LIST Bob Jones: Hello Bob\nSHOWN ConversationScreen: Hello Bob\n"
				+ "LIST Bob Jones: Hello Bob\nLIST Bob Jones: Hello Bob\nLIST No results\nLIST Bob Jones: Hello Bob\nLIST Main screen no messages\n"));
	}

	/**
	 * A types to B (B sees it), then sends while the server does not answer: the message stays in
	 * sending, A cancels it; the server comes back and A resends it, and B gets it.
	 */
	@Test
	public void typingShowsAndAFailedMessageIsCancelledAndResent() throws Exception {
		Process b = copy(2, "register:2125550103", "open:+12125550101", "typing", "got:Are you there");
		BufferedReader inb = ChatJobsTest.reader(b);
		StringBuilder outb = new StringBuilder();
		// A starts only once B is registered, so A's known: step can find B.
		while (outb.indexOf("REGISTERED") < 0 && ChatJobsTest.read(inb, outb)) {
		}
		// Each await stops A until the test writes go to A's input. Between them the test stops
		// the server, holds the port, and then brings the server back.
		Process a = copy(1, "register:2125550101", "known:+12125550103", "open:+12125550103", "cmd:Reply", "await",
				"editor:Are you there", "status:Are you there", "bubble:Are you there", "status:Are you there", "await",
				"dismiss:No connectivity", "status:Are you there", "await", "bubble:Are you there", "delivered:Are you there");
		BufferedReader ina = ChatJobsTest.reader(a);
		StringBuilder outa = new StringBuilder();
		// The server is stopped only after B has seen A typing.
		while (outb.indexOf("TYPING") < 0 && ChatJobsTest.read(inb, outb)) {
		}
		// the server stops answering
		int port = server.getPort();
		server.stop();
		// The bind is retried every 100 ms, and more than 50 failures fail the test.
		for (int t = 0; hung == null; t++) { // the port is free once the server's accept thread has left
			try {
				// The socket binds the same port on loopback, where the copies' proxy settings
				// point.
				hung = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			} catch (BindException e) {
				assertTrue(t < 50);
				Thread.sleep(100);
			}
		}
		final Vector<Socket> held = new Vector<Socket>();
		new Thread() {
			public void run() {
				try {
					while (true) {
						// Accepted sockets are kept open but never read or written, so the app's
						// requests hang.
						held.add(hung.accept());
					}
				} catch (Exception e) {
				}
			}
		}.start();
		go(a);
		// The first STATUS 0 line means the message was cancelled while the server hung.
		while (outa.indexOf("STATUS 0") < 0 && ChatJobsTest.read(ina, outa)) {
		}
		// ... is down (the send that hung fails) ...
		hung.close();
		// Closing the held sockets makes the hung send fail.
		for (int i = 0; i < held.size(); i++) {
			held.get(i).close();
		}
		go(a);
		// This waits for a second STATUS 0, found after the first one.
		while (outa.indexOf("STATUS 0", outa.indexOf("STATUS 0") + 1) < 0 && ChatJobsTest.read(ina, outa)) {
		}
		// ... and is back
		for (StubServer stopped = server; server == stopped;) {
			try {
				// The copies' proxy settings still name the old port, so the new server must bind
				// that same port. The loop ends once it does.
				server = new StubServer(port, new File(dir, "state"), new File(dir, "sms-%s.txt").getPath());
			} catch (BindException e) {
				Thread.sleep(100);
			}
		}
		// The last go releases the step that resends the message.
		go(a);
		while (ChatJobsTest.read(ina, outa)) {
		}
		while (ChatJobsTest.read(inb, outb)) {
		}
		assertTrue(outb.toString(), outb.indexOf("TYPING shown") >= 0);
		// sending (while the server does not answer), unsent after cancel and still after the server went
		// down, delivered after resend
		assertTrue(outa.toString(), outa.toString().replaceAll("(?m)^(?!STATUS|DELIVERED).*\n", "")
				.contains("STATUS 1\nSTATUS 0\nSTATUS 0\nDELIVERED Are you there\n"));
		assertTrue(outb.toString(), outb.indexOf("GOT Are you there") >= 0);
	}

	Process copy(int n, String... steps) throws Exception {
		return ChatJobsTest.copy(dir, server, ChatListJobsTest.class, n, steps);
	}

	static void go(Process p) throws Exception {
		// Each "go" line releases one await step in the copy.
		OutputStream o = p.getOutputStream();
		o.write("go\n".getBytes());
		o.flush();
	}

	// ---- in the app's JVM

	public static void main(String[] steps) throws Exception {
		ChatJobsTest.startApp(false);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (int i = 0; i < steps.length; i++) {
			// arg is everything after the first colon. A step without a colon gives the whole
			// step.
			String s = steps[i], arg = s.substring(s.indexOf(':') + 1);
			if (s.startsWith("cmd:")) {
				RegisterActivateTest.command(arg);
			} else if (s.startsWith("see:") && !RegisterActivateTest.see(arg)) {
				System.out.println("NOT SEEN " + arg + " on " + RegisterActivateTest.screen());
			} else if (s.startsWith("type:")) {
				RegisterActivateTest.type(arg);
				Thread.sleep(300);
			} else if (s.startsWith("key:")) {
				RegisterActivateTest.key(Integer.parseInt(arg));
				Thread.sleep(500);
			} else if (s.equals("shown")) {
				RegisterActivateTest.see("BubbleMessage");
				Vector<Component> all = new Vector<Component>();
				collect(Display.getInstance().getCurrent(), all);
				for (Component c : all) {
					if (c instanceof BubbleMessage) {
						System.out.println("SHOWN " + Display.getInstance().getCurrent().getClass().getSimpleName() + ": "
								+ ((TextMessage) ((BubbleMessage) c).getMessage()).getText());
					}
				}
			} else if (s.equals("list")) {
				list();
			} else if (s.equals("await")) {
				in.readLine();
			} else if (s.startsWith("open:")) {
				open(arg);
			} else if (s.equals("typing")) {
				typing();
			} else if (s.startsWith("status:")) {
				Thread.sleep(1000);
				System.out.println("STATUS " + bubble(arg).getMessage().getMessageStatus());
			} else if (s.startsWith("editor:")) {
				editor(arg);
			} else if (s.startsWith("dismiss:")) {
				Thread.sleep(1500); // a failed send may tell so in a dialog
				if (RegisterActivateTest.screen().indexOf(arg) >= 0) {
					RegisterActivateTest.command("OK");
				}
			} else if (s.startsWith("bubble:")) {
				press(bubble(arg));
			} else if (!s.startsWith("see:")) {
				ChatJobsTest.step(s.split(":", 3));
				if (s.startsWith("register:")) {
					// REGISTERED tells the test it may start the other copy.
					System.out.println("REGISTERED");
				}
			}
		}
		System.out.println("DONE");
		System.exit(0);
	}

	/** The rows of the chat list on screen (name: last message), or the text shown instead. */
	static void list() throws Exception {
		RegisterActivateTest.see("MainScreenView");
		Thread.sleep(1000);
		Vector<Component> all = new Vector<Component>();
		collect(Display.getInstance().getCurrent(), all);
		List l = null;
		for (Component c : all) {
			// If several lists are found, the last one is used.
			l = c instanceof List ? (List) c : l;
		}
		// When there is no list, every label with text is printed, such as the no-results text or
		// the empty-screen text.
		if (l == null) {
			for (Component c : all) {
				if (c instanceof Label && ((Label) c).getText() != null && ((Label) c).getText().length() > 0) {
					System.out.println("LIST " + ((Label) c).getText());
				}
			}
			return;
		}
		for (int i = 0; i < l.size(); i++) {
			MainScreenPresenter.SearchResult r = (MainScreenPresenter.SearchResult) l.getModel().getItemAt(i);
			// Every row's newest message must be a TextMessage here.
			System.out.println("LIST " + r.getName() + ": " + ((TextMessage) r.getMessage()).getText());
		}
	}

	/** Opens the conversation with the number (as the chat list or the contact list does). */
	static void open(final String number) throws Exception {
		Display.getInstance().callSeriallyAndWait(new Runnable() {
			public void run() {
				new ConversationScreen(com.jalreren.s40.data.Conversation.create(number, 0), true);
			}
		}, 0);
		RegisterActivateTest.see("ConversationScreen");
		Thread.sleep(500);
	}

	/** Writes the text in the phone's full-screen editor on screen and ends it with its OK command. */
	static void editor(String text) throws Exception {
		DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// This waits up to 5 s for the phone's TextBox. If none appears, the cast below fails.
		for (int t = 0; t < 50 && !(da.getCurrent() instanceof TextBox); t++) {
			Thread.sleep(100);
		}
		TextBox box = (TextBox) da.getCurrent();
		box.setString(text);
		// The box's commands are read through reflection, and its OK command is fired as if the
		// user chose it.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		for (Object c : (Vector<?>) m.invoke(box)) {
			if (((Command) c).getCommandType() == Command.OK) {
				da.commandAction((Command) c, box);
			}
		}
		Thread.sleep(500);
	}

	/** The bubble of the message with this text on the conversation screen. */
	static BubbleMessage bubble(String text) throws Exception {
		// The search is retried for up to 10 s, and null is returned if no bubble matched.
		for (int t = 0; t < 100; t++) {
			Vector<Component> all = new Vector<Component>();
			collect(Display.getInstance().getCurrent(), all);
			for (Component c : all) {
				Message m = c instanceof BubbleMessage ? ((BubbleMessage) c).getMessage() : null;
				if (m instanceof TextMessage && text.equals(((TextMessage) m).getText())) {
					return (BubbleMessage) c;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	static void collect(Container c, Vector<Component> all) {
		for (int i = 0; c != null && i < c.getComponentCount(); i++) {
			all.add(c.getComponentAt(i));
			// Components are collected depth-first, each one before its children.
			if (c.getComponentAt(i) instanceof Container) {
				collect((Container) c.getComponentAt(i), all);
			}
		}
	}

	/** The bubble's button (cancel while sending, resend when unsent): focus, left, Select. */
	static void press(BubbleMessage b) throws Exception {
		RegisterActivateTest.focus(Display.getInstance().getCurrent(), b);
		// If Select is not offered while the bubble has focus, the left key first moves focus to
		// the bubble's button.
		if (RegisterActivateTest.commands(Display.getInstance().getCurrent()).indexOf("|Select|") < 0) {
			RegisterActivateTest.key(-3);
		}
		RegisterActivateTest.command("Select");
	}

	/** Waits until "... is typing" is painted at the foot of the conversation screen, and prints it. */
	static void typing() throws Exception {
		Form f = Display.getInstance().getCurrent();
		// A private field of LWUIT's Display holds the image it last painted, and that image is
		// read here.
		Field bf = Display.class.getDeclaredField("buffer");
		bf.setAccessible(true);
		// Counting starts at the row that UIHelper.getScreenHeight gives for the form.
		int n = 0, top = com.jalreren.s40.ui.UIHelper.getScreenHeight(f);
		// The wait is up to 600 rounds of 100 ms (60 s), and it stops once any pixel has the
		// indicator's colour.
		for (int t = 0; t < 600 && n == 0; t++) {
			Thread.sleep(100);
			javax.microedition.lcdui.Image img = (javax.microedition.lcdui.Image) bf.get(Display.getInstance());
			int[] px = new int[img.getWidth() * img.getHeight()];
			img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
			for (int i = top * img.getWidth(); i < px.length; i++) {
				n += (px[i] & 0xffffff) == 0x8f8f8f ? 1 : 0; // the indicator's colour
			}
		}
		System.out.println(n > 0 ? "TYPING shown" : "NOT TYPING");
	}
}
