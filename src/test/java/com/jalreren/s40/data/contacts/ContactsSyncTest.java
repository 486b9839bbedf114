package com.jalreren.s40.data.contacts;

import static org.junit.Assert.assertTrue;

import com.jalreren.s40.chat.ChatJobsTest;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.ViberDataManager;
import com.jalreren.s40.jobs.RegisterActivateTest;
import com.jalreren.s40.ui.contacts.ContactScreen;
import com.jalreren.s40.ui.conversationscreen.ConversationScreen;
import com.jalreren.s40.ui.mainscreen.MainScreenView;
import com.jalreren.s40.viberapi.ViberAPIFactory;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.List;
import com.sun.lwuit.list.ListModel;

import java.io.BufferedReader;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.StubServer;

/**
 * Contacts sync and the phonebook between copies of the app (ChatJobsTest's harness). Each copy has
 * its own phonebook file, a copy of the PIM stand-in's example contacts: Ann Miller +12125550101,
 * Bob Jones +12125550103, Carla +12125550104.
 */
public class ContactsSyncTest {
	File dir;
	StubServer server;
	/**
	 * Every copy is kept so stop() can end the ones still running when an assertion fails.
	 */
	Vector<Process> copies = new Vector<Process>();

	@Before
	public void start() throws Exception {
		dir = Files.createTempDirectory("contacts").toFile();
		server = new StubServer(0, new File(dir, "state"), new File(dir, "sms-%s.txt").getPath());
	}

	@After
	public void stop() throws Exception {
		for (Process p : copies) {
			p.destroy();
		}
		server.stop();
	}

	@Test
	public void sharedPhonebookMarksUsersWithTheirPhotosAndTellsOfOneWhoJoinsLater() throws Exception {
		// Bob is a user with a profile photo before Ann's copy shares her phonebook
		String bob = ChatJobsTest.done(copy(2, "register:2125550103", "photo"));
		assertTrue(bob, bob.contains("PHOTO SENT"));
		BufferedReader ann = ChatJobsTest.reader(copy(1, "register:2125550101", "users", "joined"));
		StringBuilder out = new StringBuilder();
		// Carla registers only after Ann's copy has listed users, so she joins after the share,
		// which the joined notice needs.
		while (out.indexOf("\nUSERS ") < 0 && ChatJobsTest.read(ann, out)) {
		}
		// Carla registers after the share: Ann's copy is told she joined
		ChatJobsTest.done(copy(3, "register:2125550104"));
		while (ChatJobsTest.read(ann, out)) {
		}
		String s = out.toString();
		// Bob's row must carry the badge and his uploaded photo, and be the only row.
		assertTrue(s, s.contains("USERS | Bob Jones badge=true photo=320x240\n"));
		assertTrue(s, s.contains("JOINED") && s.contains("Carla Contact has joined app"));
	}

	@Test
	public void senderOfAMessageIsAddedToThePhonebook() throws Exception {
		Process ann = copy(1, "register:2125550101", "got:Hi Ann", "add:Dave");
		ChatJobsTest.done(copy(5, "register:2125550105", "known:+12125550101", "send:+12125550101:Hi Ann"));
		String out = ChatJobsTest.done(ann);
		assertTrue(out, out.contains("ADDED title Label Dave"));
		String book = new String(Files.readAllBytes(new File(dir, "copy1/contacts.txt").toPath()), "UTF-8");
		// Copy 1's phonebook file gets Dave with the sender's number, and Bob's entry stays.
		assertTrue(book, book.contains("NAME=;Dave;;;\nTEL;HOME=+12125550105\n") && book.contains("NAME=Jones;Bob"));
	}

	/** Copy n with its phonebook (the example contacts) and a picture in its photo folder. */
	Process copy(int n, String... steps) throws Exception {
		File images = new File(dir, "copy" + n + "/.microemulator/filesystem/C:/Images");
		images.mkdirs();
		// The phonebook and the picture are overwritten each time copy n is started, so a
		// restarted copy begins again from the example contacts.
		Files.copy(getClass().getResourceAsStream("/stubs/camera.jpg"), new File(images, "me.jpg").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		Files.copy(getClass().getResourceAsStream("/stubs/contacts.txt"), new File(dir, "copy" + n + "/contacts.txt").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		copies.add(ChatJobsTest.copy(dir, server, ContactsSyncTest.class, n, steps));
		return copies.lastElement();
	}

	// ---- in the app's JVM

	public static void main(String[] steps) throws Exception {
		System.setProperty("fileconn.dir.photos", "file:///C:/Images/");
		System.setProperty("stubs.contacts", new File(System.getProperty("user.home"), "contacts.txt").getPath());
		ChatJobsTest.startApp(false);
		ChatJobsTest.run(steps, ContactsSyncTest::step);
	}

	/** photo (sets the profile photo), users (the contact list to chat from), joined, add:name; else ChatJobsTest's. */
	static void step(String[] s) throws Exception {
		if (s[0].equals("photo")) {
			// as the details screen saves a new profile photo
			ViberAPIFactory.getViberAPI().sendUpdateUserPhoto("file:///C:/Images/me.jpg");
			// ContentLoader is reached by name and reflection; the upload is over once its
			// isUploading flag is false. Waits for up to 30 s.
			Class<?> loader = Class.forName("com.jalreren.s40.viberapi.ContentLoader");
			Field busy = loader.getDeclaredField("isUploading");
			busy.setAccessible(true);
			Method instance = loader.getMethod("getInstance");
			instance.setAccessible(true);
			for (int t = 0; t < 300 && busy.getBoolean(instance.invoke(null)); t++) {
				Thread.sleep(100);
			}
			System.out.println("PHOTO SENT");
		} else if (s[0].equals("users")) {
			// Bob comes out of the share as a user, with his photo
			for (int t = 0; t < 600 && photo("+12125550103") == null; t++) {
				Thread.sleep(100);
			}
			show(null);
			RegisterActivateTest.see("List");
			ListModel users = ((List) RegisterActivateTest.find(Display.getInstance().getCurrent(), "List")).getModel();
			StringBuilder b = new StringBuilder("USERS");
			for (int i = 0; i < users.getSize(); i++) {
				IViberContact c = (IViberContact) users.getItemAt(i);
				Image p = c.getPhoto();
				// badge is true when the contact has any registered number.
				b.append(" | " + c.getFullName() + " badge=" + (c.getRegisteredPhoneNumbersWithTypes().size() > 0) + " photo="
						+ (p == null ? "none" : p.getWidth() + "x" + p.getHeight()));
			}
			System.out.println(b);
		} else if (s[0].equals("joined")) {
			show(new Runnable() {
				public void run() {
					new MainScreenView();
				}
			});
			RegisterActivateTest.see("has joined");
			System.out.println("JOINED " + RegisterActivateTest.screen());
		} else if (s[0].equals("add")) {
			// The chat with the sender is the copy's only one.
			final Conversation c = (Conversation) ViberDataManager.getInstance().getConversations().elementAt(0);
			show(new Runnable() {
				public void run() {
					new ConversationScreen(c, true);
				}
			});
			RegisterActivateTest.see("BubbleMessage");
			Form f = Display.getInstance().getCurrent();
			RegisterActivateTest.focus(f, RegisterActivateTest.find(f, "BubbleMessage"));
			RegisterActivateTest.command("Add to contacts");
			RegisterActivateTest.type(s[1]);
			RegisterActivateTest.command("Save");
			// the chat's title now names the new contact
			String title = "";
			// Polls the title for up to 30 s until it contains the name typed.
			for (int t = 0; t < 300 && (title = RegisterActivateTest.texts(f.getTitleArea())).indexOf(s[1]) < 0; t++) {
				Thread.sleep(100);
			}
			System.out.println("ADDED title" + title);
		} else {
			ChatJobsTest.step(s);
		}
	}

	static Image photo(String number) {
		IViberContact c = ContactManager.getInstance().findContactByNumber(number);
		return c == null ? null : c.getPhoto();
	}

	/** Opens a screen on the LWUIT thread; null: the contact list to start a chat from. */
	static void show(final Runnable screen) throws Exception {
		// Returns only after the screen has been built on the LWUIT thread.
		Display.getInstance().callSeriallyAndWait(screen != null ? screen : new Runnable() {
			public void run() {
				new ContactScreen(0);
			}
		}, 0);
	}
}
