/*
 * Tests settings, deactivation, the About screen and the server choice. A RegisterActivateTest
 * instance drives the app: run takes step words and returns its output, and value reads one key
 * from a state dump.
 */
package com.jalreren.s40.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of an activated user, each started from the main screen's Options -> Settings (the More
 * screen) as a user does them, through the app in its own JVM (see RegisterActivateTest); what must
 * survive a restart is read in a new start.
 */
public class AccountJobsTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own driver.
	 */
	RegisterActivateTest app = new RegisterActivateTest();

	@Before
	public void start() throws Exception {
		app.start();
	}

	@After
	public void stop() throws Exception {
		app.stop();
	}

	@Test
	public void settingsChangesSurviveARestart() throws Exception {
		app.activate();
		// Presses Switcher, then types a name.
		app.run("cmd:Settings", "press:Settings", "press:Switcher", "type:Bob", "cmd:Back", "see:MoreScreen");
		String changed = app.run("state");
		// After the Switcher press, joined reads false.
		assertEquals("false", RegisterActivateTest.value(changed, "joined"));
		assertEquals("Bob", RegisterActivateTest.value(changed, "name"));
		// Clears messages, then restores; Restore must reset joined to true and the name to null.
		app.run("cmd:Settings", "press:Settings", "press:Clear msgs history", "cmd:Clear messages", "see:SettingsScreen",
				"press:Restore", "cmd:Continue", "see:SettingsScreen");
		String restored = app.run("state");
		assertEquals("true", RegisterActivateTest.value(restored, "joined"));
		assertEquals("null", RegisterActivateTest.value(restored, "name"));
	}

	@Test
	public void deactivateClearsTheAccount() throws Exception {
		app.activate();
		app.run("cmd:Settings", "press:Deactivate account", "cmd:Deactivate", "see:Account deactivated", "wait", "tap",
				"see:WelcomeScreen");
		// After deactivating, appstate is 0 and the server's user store is empty.
		assertEquals("0", RegisterActivateTest.value(app.run("state"), "appstate"));
		Properties users = new Properties();
		users.load(new FileInputStream(new File(app.dir, "state/backend.properties")));
		assertTrue(users.toString(), users.isEmpty());
	}

	@Test
	public void aboutShowsTheVersionAndPolicyLinkGoesToThePhone() throws Exception {
		app.activate();
		String out = app.run("cmd:Settings", "press:About", "see:Version 1.0", "cmd:Back", "press:Privacy policy",
				"see:MoreScreen");
		// The link is handed to the phone, so it shows up in the output.
		assertTrue(out, out.indexOf("handle the following URL: http://www.jalreren.com/privacy\n") > 0);
	}

	@Test
	public void changedServerAppliesAtTheNextStart() throws Exception {
		// Sets the server during activation, before the account is complete.
		app.run("cmd:Continue", "cmd:OK", "type:75357", "cmd:Continue", "cmd:Change server", "press:Development", "cmd:Select", "wait");
		String next = app.run("state");
		assertEquals("2", RegisterActivateTest.value(next, "server"));
		assertTrue(next, next.indexOf("register=http://register.api.development.") > 0);
	}
}
