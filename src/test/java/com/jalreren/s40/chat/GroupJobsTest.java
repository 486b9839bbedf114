package com.jalreren.s40.chat;

import static org.junit.Assert.assertTrue;

import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.data.contacts.IViberContact;
import com.jalreren.s40.data.contacts.ViberGroupContacts;
import com.jalreren.s40.jobs.RegisterActivateTest;
import com.jalreren.s40.ui.contacts.ContactScreen;
import com.jalreren.s40.ui.contacts.ContactScreenPresenter;
import com.jalreren.s40.ui.conversationscreen.ConversationScreen;
import com.jalreren.s40.ui.conversationscreen.ConversationScreenPresenter;
import com.jalreren.s40.ui.mainscreen.MainScreenView;
import com.sun.lwuit.Display;
import com.sun.lwuit.TextArea;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.StubServer;

/**
 * Groups between three copies of the app (ChatJobsTest's harness). A (Carla of the example phonebook)
 * picks B (Ann) and C (Bob) in the contact picker, which creates the group (C's chat list tells C), and
 * writes to it; A renames it; C leaves it from its conversation's menu; A adds C again with "Add
 * participants"; C is told and writes to the group. Each copy lists the participants as its
 * participants screen does.
 */
public class GroupJobsTest {
	File dir;
	StubServer server;
	Process b, c;

	@Before
	public void start() throws Exception {
		dir = Files.createTempDirectory("group").toFile();
		server = new StubServer(0, new File(dir, "state"), new File(dir, "sms-%s.txt").getPath());
	}

	@After
	public void stop() throws Exception {
		b.destroy();
		c.destroy();
		server.stop();
	}

	@Test
	public void groupIsCreatedWrittenToRenamedLeftAndJoinedAgain() throws Exception {
		// B and C know A as an app user before A makes the group (their phonebooks are shared)
		b = copy(2, "register:2125550101", "known:+12125550104", "mark:b", "got:Hello group", "open", "name:Trip",
				"members:1", "mark:seen", "members:2");
		c = copy(3, "register:2125550103", "known:+12125550104", "main", "mark:c", "added", "got:Hello group",
				"name:Trip", "leave", "added", "members:2", "say:Back", "delivered:Back");
		String a = ChatJobsTest.done(copy(1, "register:2125550104", "known:+12125550101", "known:+12125550103", "await:b",
				"await:c", "group:+12125550101,+12125550103", "say:Hello group", "rename:Trip", "members:1", "await:seen",
				"add:+12125550103", "got:Back"));
		has(a, "GROUP Default group name: You, Ann Miller, Bob Jones", "SENT true", "MEMBERS Trip: You, Ann Miller\n",
				"ADDED Trip: You, Ann Miller, Bob Jones", "GOT Back");
		has(ChatJobsTest.done(b), "GOT Hello group", "NAMED Trip", "MEMBERS Trip: You, Carla\n",
				"MEMBERS Trip: You, Carla, Bob Jones\n");
		has(ChatJobsTest.done(c), "ALERT Carla Add you to group Default group name", "GOT Hello group", "EDITABLE true", "LEFT 0",
				"ALERT Carla Add you to group Trip", "MEMBERS Trip: You, Carla, Ann Miller\n", "DELIVERED Back");
	}

	static void has(String out, String... texts) {
		for (int i = 0; i < texts.length; i++) {
			assertTrue(texts[i] + " in\n" + out, out.contains(texts[i]));
		}
	}

	Process copy(int n, String... steps) throws Exception {
		return ChatJobsTest.copy(dir, server, GroupJobsTest.class, n, steps);
	}

	// ---- in the app's JVM

	public static void main(String[] steps) throws Exception {
		ChatJobsTest.startApp(false);
		ChatJobsTest.run(steps, GroupJobsTest::step);
	}

	/**
	 * ChatJobsTest's steps and: main (the chat list), group:+n1,+n2 (picker, Done), open (the group's chat),
	 * say:text, rename:name, name:name, members:count (waits for that many others, lists them), add:+number,
	 * leave, added (the chat list's alert, View), mark:x and await:x (one copy waits for another).
	 */
	static void step(String[] s) throws Exception {
		File mark = new File(new File(System.getProperty("user.home")).getParentFile(), s[s.length - 1]);
		if (s[0].equals("group") || s[0].equals("add")) {
			// the picker with the contacts chosen, then Done: the group's conversation opens
			final boolean add = s[0].equals("add");
			final ConversationScreenPresenter p = add ? presenter() : null;
			final ContactScreen[] picker = new ContactScreen[1];
			Display.getInstance().callSeriallyAndWait(new Runnable() {
				public void run() {
					if (add) {
						p.addParticipants(); // "Add participants" in the conversation's menu
						picker[0] = (ContactScreen) Display.getInstance().getCurrent();
					} else {
						picker[0] = new ContactScreen(0); // "Create" on the chat list
					}
				}
			}, 0);
			Vector chosen = new Vector();
			String[] numbers = s[1].split(",");
			for (int j = 0; j < numbers.length; j++) {
				chosen.addElement(ContactManager.getInstance().findContactByNumber(numbers[j]));
			}
			picker(picker[0]).chooseContacts(chosen, picker[0], add ? 5 : 0);
			presenter();
			System.out.println((add ? "ADDED " : "GROUP ") + members());
		} else if (s[0].equals("open")) {
			final Conversation conv = Conversation.create(group().getID(), 1);
			Display.getInstance().callSerially(new Runnable() {
				public void run() {
					new ConversationScreen(conv, true);
				}
			});
			presenter();
		} else if (s[0].equals("main")) {
			Display.getInstance().callSerially(new Runnable() {
				public void run() {
					new MainScreenView();
				}
			});
		} else if (s[0].equals("say")) {
			System.out.println("SENT " + presenter().sendTextMessage(s[1]));
		} else if (s[0].equals("rename")) {
			presenter().renameGroup(s[1]);
		} else if (s[0].equals("name")) {
			for (int t = 0; t < 300 && (group() == null || !group().getFullName().equals(s[1])); t++) {
				Thread.sleep(100);
			}
			System.out.println("NAMED " + group().getFullName());
		} else if (s[0].equals("members")) {
			for (int t = 0; t < 300 && group().getContacts().size() != Integer.parseInt(s[1]); t++) {
				Thread.sleep(100);
			}
			System.out.println("MEMBERS " + members());
		} else if (s[0].equals("leave")) {
			// the conversation's "Leave group": Cancel keeps the message input editable; then Leave in its
			// dialog: the chat list shows again
			RegisterActivateTest.command("Leave group");
			RegisterActivateTest.command("Cancel");
			Field input = ConversationScreen.class.getDeclaredField("textInput");
			input.setAccessible(true);
			System.out.println("EDITABLE " + ((TextArea) input.get(ChatOptionsTest.screen())).isEditable());
			RegisterActivateTest.command("Leave group");
			RegisterActivateTest.command("Leave");
			for (int t = 0; t < 300 && group() != null; t++) {
				Thread.sleep(100);
			}
			System.out.println("LEFT " + ContactManager.getInstance().getGroupsList().size());
		} else if (s[0].equals("added")) {
			RegisterActivateTest.see("Add you to group");
			System.out.println("ALERT " + ChatJobsTest.texts(Display.getInstance().getCurrent()).trim());
			RegisterActivateTest.command("View");
		} else if (s[0].equals("mark")) {
			mark.createNewFile();
		} else if (s[0].equals("await")) {
			for (int t = 0; t < 300 && !mark.exists(); t++) {
				Thread.sleep(100);
			}
		} else {
			ChatJobsTest.step(s);
		}
	}

	static ContactScreenPresenter picker(ContactScreen screen) throws Exception {
		Field f = ContactScreen.class.getDeclaredField("presenter");
		f.setAccessible(true);
		return (ContactScreenPresenter) f.get(screen);
	}

	/** The presenter of the conversation on screen (waits for one). */
	static ConversationScreenPresenter presenter() throws Exception {
		Field f = ConversationScreen.class.getDeclaredField("conversationScreenPresenter");
		f.setAccessible(true);
		return (ConversationScreenPresenter) f.get(ChatOptionsTest.screen());
	}

	static ViberGroupContacts group() {
		Vector groups = ContactManager.getInstance().getGroupsList();
		return groups.isEmpty() ? null : (ViberGroupContacts) groups.elementAt(0);
	}

	/** The group's name and participants as "View participants" lists them; Back returns to the chat. */
	static String members() throws Exception {
		final Conversation conv = presenter().getCurConversation();
		final ContactScreen[] screen = new ContactScreen[1];
		Display.getInstance().callSeriallyAndWait(new Runnable() {
			public void run() {
				screen[0] = new ContactScreen(6, conv);
			}
		}, 0);
		Vector list = picker(screen[0]).getContacts(6);
		String s = group().getFullName() + ":";
		for (int i = 0; i < list.size(); i++) {
			s += (i > 0 ? "," : "") + " " + ((IViberContact) list.elementAt(i)).getFullName();
		}
		picker(screen[0]).closeContactScreen();
		presenter();
		return s;
	}
}
