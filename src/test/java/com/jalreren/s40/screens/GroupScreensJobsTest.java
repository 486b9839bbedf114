package com.jalreren.s40.screens;

import static org.junit.Assert.assertTrue;

import com.jalreren.s40.chat.ChatJobsTest;

import java.io.BufferedReader;
import java.io.File;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The group and forward jobs of the suite's second MIDlet (the 001 part's lcdui screens), with
 * ChatScreensJobsTest's copies: copy 1 of the second MIDlet (+1 202 555 0199), Ann (+1 212 555 0102,
 * another copy of the second) and Bob (+1 212 555 0103, the first MIDlet).
 */
public class GroupScreensJobsTest {
	/**
	 * Reuses ChatScreensJobsTest's setup, so its temp folder, server, bob() and activation() are
	 * shared here.
	 */
	final ChatScreensJobsTest chats = new ChatScreensJobsTest();

	@Before
	public void start() throws Exception {
		chats.start();
	}

	@After
	public void stop() throws Exception {
		chats.stop();
	}

	@Test
	public void groupIsRenamedMutedLeftAndAMemberAddedAgain() throws Exception {
		// Bob is registered and finished before Ann starts, so both copies find him.
		ChatJobsTest.done(chats.bob());
		// Ann is told that she was added (with the group name), sees the new name and leaves; added again, is told again
		BufferedReader ann = ChatJobsTest.reader(copy(2, chats.activation("2125550102", "await:Add you to group",
				"state", "cmd:View", "await:ConversationScreen Trip",
				"cmd:Leave group", "cmd:Leave", "list", "await:Add you to group Trip", "state", "cmd:View",
				"see:ConversationScreen Trip")));
		StringBuilder annOut = new StringBuilder();
		// Copy 1 starts only once Ann is active, so its group can include her.
		while (annOut.indexOf("appstate=3") < 0 && ChatJobsTest.read(ann, annOut)) {
		}
		// copy 1 mutes the group once Ann has left
		File left = new File(chats.dir, "left");
		Process one = copy(1, chats.activation("2025550199", "cmd:Create", "row:Ann", "row:Bob", "cmd:Done",
				"see:Default group name", "cmd:Reply", "keys:Hello group", "cmd:Send", "bubble:Hello group", "cmd:Group name",
				"see:TextBox", "text:Trip", "cmd:OK", "see:ConversationScreen Trip", "file:" + left, "cmd:Leave group", "cmd:Mute",
				"see:Is muted"));
		// Ann prints LIST right after she leaves. That is the signal to release copy 1.
		while (annOut.indexOf("\nLIST") < 0 && ChatJobsTest.read(ann, annOut)) {
		}
		left.createNewFile();
		ChatJobsTest.done(one);
		// after a restart the group is still muted; Ann, who left, is added again
		String out = ChatJobsTest.done(copy(1, "list:Trip", "row:Trip", "see:Is muted", "cmd:Add participants", "row:Ann",
				"see:2/15", "cmd:Done", "see:ConversationScreen Trip", "cmd:View participants", "list:Ann"));
		while (ChatJobsTest.read(ann, annOut)) {
		}
		String a = annOut.toString();
		// the alert offers View (its commands come in the hash order of CommandScreen's map)
		assertTrue(a, a.matches("(?s).*Alert \\+12025550199 \\+12025550199 Add you to group Default group name [|A-Za-z ]*[|]View[|].*"));
		assertTrue(a, a.contains("screen=Alert +12025550199 +12025550199 Add you to group Trip"));
		// Ann, added again, is listed last, after You and Bob.
		assertTrue(out, out.matches("(?s).*\nLIST \\{[^}]* You *\\} \\{[^}]*Bob Jones *\\} \\{[^}]*Ann Miller *\\}\n.*"));
	}

	@Test
	public void messageIsForwardedToAContactAndToAGroup() throws Exception {
		// Ann closes the group alert and then waits up to 2 min until "Fwd me" shows in her list.
		BufferedReader ann = ChatJobsTest.reader(copy(2, chats.activation("2125550102", "await:Add you to group", "cmd:Close",
				"list:Fwd me")));
		StringBuilder annOut = new StringBuilder();
		while (annOut.indexOf("appstate=3") < 0 && ChatJobsTest.read(ann, annOut)) {
		}
		// Bob starts after Ann is active and before copy 1. His "got" step needs the forward to
		// the group, which includes him.
		Process bob = chats.bob("known:+12025550199", "send:+12025550199:Fwd me", "got:Fwd me");
		// Bob's text, forwarded from his chat to Ann (a contact), then to the group of Ann and Bob
		String out = ChatJobsTest.done(copy(1, chats.activation("2025550199", "cmd:Create", "row:Ann", "row:Bob", "cmd:Done",
				"see:Default group name", "cmd:Back", "list:Fwd me", "row:Bob", "bubble:Fwd me", "cmd:Forward via app",
				"cmd:Contact", "row:Ann", "see:ConversationScreen Ann Miller", "msgs:Fwd me status=3", "cmd:Back", "row:Bob",
				"bubble:Fwd me", "cmd:Forward via app", "cmd:Group", "row:Default", "see:ConversationScreen Default group name",
				"msgs:Fwd me status=3")));
		// With limit −1, split gives exactly three parts only when the MSGS line occurs exactly
		// twice, once per forward.
		assertTrue(out, out.split("\nMSGS [{]Fwd me status=3[}]\n", -1).length == 3);
		while (ChatJobsTest.read(ann, annOut)) {
		}
		assertTrue(annOut.toString(), annOut.indexOf("messageText=Fwd me") >= 0);
		assertTrue(ChatJobsTest.done(bob).contains("GOT Fwd me"));
	}

	Process copy(int n, String... steps) throws Exception {
		return ChatJobsTest.copy(chats.dir, chats.server, GroupScreensJobsTest.class, n, steps);
	}

	// ---- in the app's JVM

	public static void main(String[] steps) throws Exception {
		ScreensJobsTest.startApp();
		ChatJobsTest.run(steps, GroupScreensJobsTest::step);
	}

	/** ChatScreensJobsTest's steps and: text:TEXT (typed in the full-screen editor), file:PATH (waits up to 2 min
	 * for the file the test makes). */
	static void step(String[] s) throws Exception {
		// The text is set directly on the TextBox, without key events.
		if (s[0].equals("text")) {
			((TextBox) ScreensJobsTest.current()).setString(s[1]);
		} else if (s[0].equals("file")) {
			// Up to 2 min (1200 × 100 ms). After a timeout the steps go on as if the file were
			// there.
			for (int i = 0; i < 1200 && !new File(s[1]).exists(); i++) {
				Thread.sleep(100);
			}
		} else {
			ChatScreensJobsTest.step(s);
		}
	}
}
