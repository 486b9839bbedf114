package com.jalreren.s40.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.b.a.textfield.ActionWidget;
import com.b.a.textfield.Component;
import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.api.ApiUrls;
import com.jalreren.s40.chat.ChatJobsTest;
import com.jalreren.s40.data.DataManager;
import com.jalreren.s40.jobs.RegisterActivateTest;
import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.viberapi.GeneralInfoHelper;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.InputMethodImpl;

/**
 * The account jobs of the suite's second MIDlet (the 001 screens) beyond the first activation, as a
 * user does them: the start by the saved state, the welcome screen's link, the setup and enter-code
 * screens' choices and refusals, the settings, the profile and the deactivation. Each start is copy
 * 1 in its own JVM (see ScreensJobsTest) against the stand-in server of this JVM.
 */
public class ScreensAccountJobsTest {
	ScreensJobsTest app = new ScreensJobsTest();

	@Before
	public void start() throws Exception {
		app.start();
	}

	@After
	public void stop() throws Exception {
		app.stop();
	}

	String run(String... steps) throws Exception {
		return ChatJobsTest.done(ChatJobsTest.copy(app.dir, app.server, ScreensAccountJobsTest.class, 1, steps));
	}

	Properties users() throws Exception {
		Properties users = new Properties();
		users.load(new FileInputStream(new File(app.dir, "state/backend.properties")));
		return users;
	}

	/** A text of the app's string table. */
	static String text(String key) throws Exception {
		Properties table = new Properties();
		table.load(ScreensAccountJobsTest.class.getResourceAsStream("/l10n/en-US.txt"));
		return table.getProperty(key);
	}

	@Test
	public void eachStartOpensTheScreenOfTheSavedStateWhereRegistrationGoesOn() throws Exception {
		String welcome = run("see:WelcomeScreen", "tap:Read privacy policy", "tap:Enter app", "cmd:OK",
				"see:United States +1");
		// one tap, one request
		assertEquals(welcome, 2, welcome.split(Pattern.quote("handle the following URL: " + text("PRIVACY_POLICY_LINK"))).length);
		// setup: a country from the list, an empty number refused, then the number typed into the field that
		// still shows its caret (keys only, no new tap) registers
		run("see:SetupScreen", "see:United States +1", "tap:United States", "see:ChooseCountryScreen",
				"type:Norway", "cmd:OK", "see:Norway +47", "tap:Norway", "see:ChooseCountryScreen", "type:Germany",
				"cmd:OK", "see:Germany +49", "type:", "cmd:Continue", "see:Number is not valid", "cmd:Try again",
				"see:SetupScreen", "keys:301234567", "cmd:Continue", "see:+49301234567", "cmd:Approve", "see:EnterCodeScreen");
		File sms = new File(app.dir, "sms-49301234567.txt");
		run("see:EnterCodeScreen", "wrong:" + sms, "cmd:Continue", "see:Incorrect code", "cmd:Try again", "code:" + sms,
				"cmd:Continue", "see:DetailsScreen", "cmd:Skip", "see:MainScreenView");
		assertEquals("3", RegisterActivateTest.value(run("see:MainScreenView", "state"), "appstate"));
		assertTrue(users().toString(), users().containsValue("49301234567"));
	}

	@Test
	public void settingsChangesSurviveARestartUntilRestored() throws Exception {
		app.activate(1);
		// another copy (the first MIDlet) sends a text, so there is a history to delete
		Process other = ChatJobsTest.copy(app.dir, app.server, ChatJobsTest.class, 2, "register:2025550102",
				"known:+12025550101", "send:+12025550101:Hello", "sent");
		String changed = run("cmd:Settings", "tap:Options", "see:OptionsScreen", "type:Bob", "cmd:Back",
				"server:UDID\\.name=Bob$", "tap:Analytics toggle", "see:AnalyticsToggleScreen", "choose:Yes", "cmd:Select",
				"see:MoreScreen", "scroll:About", "tap:About", "wait");
		assertTrue(changed, changed.contains("handle the following URL: https://www.messenger.example/about"));
		assertTrue(changed, changed.contains(".name=Bob"));
		assertTrue(ChatJobsTest.done(other).contains("ALL SENT"));
		// the screen shows the stored choice (the first, "Yes", is kept as the flag's false)
		String kept = run("see:MainScreenView", "history:1", "cmd:Settings", "tap:Analytics toggle", "form", "cmd:Back",
				"see:MoreScreen", "tap:Options", "see:[Bob]", "tap:Clear msgs history", "cmd:Clear messages", "history:0",
				"tap:Restore", "cmd:Continue", "see:[]", "cmd:Back", "tap:Analytics toggle", "form");
		assertTrue(kept, kept.matches("(?s).*HISTORY 1\n.*CHOSEN 0 .*HISTORY 0\n.*CHOSEN 1 No\n.*"));
		String restored = run("see:MainScreenView", "history:0", "settings");
		assertTrue(restored, restored.contains("HISTORY 0\n"));
		assertEquals(restored, "null", RegisterActivateTest.value(restored, "username"));
	}

	@Test
	public void profileReachesTheServerThenDeactivationClearsTheAccountAndAnotherServerIsChosen() throws Exception {
		new File(app.dir, "copy1/.microemulator/filesystem/C:/Images").mkdirs();
		String out = run("see:WelcomeScreen", "tap:Enter app", "cmd:OK", "see:United States +1", "type:2025550101",
				"cmd:Continue", "cmd:Approve", "see:EnterCodeScreen", "code:" + new File(app.dir, "sms-12025550101.txt"),
				"cmd:Continue", "see:DetailsScreen", "type:Alice", "tap:ActionWidget", "cmd:Take photo",
				"see:VideoPreviewCanvas", "cmd:OK", "see:DetailsScreen", "cmd:Save", "see:MainScreenView",
				"server:UDID\\.name=Alice$", "server:UDID\\.photo=\\d+$", "cmd:Settings", "tap:Options",
				"see:OptionsScreen", "photo", "cmd:Back",
				// deactivate, then (from the first screen) the service number offers another server
				"see:MoreScreen", "scroll:Deactivate account", "tap:Deactivate account", "cmd:Proceed",
				"see:Account deactivated", "cmd:OK", "see:WelcomeScreen", "tap:Enter app", "cmd:OK", "type:75357",
				"cmd:Continue", "cmd:Change server", "tap:Development", "cmd:Select");
		assertTrue(out, out.matches("(?s).*SERVER \\S+\\.name=Alice\n.*SERVER \\S+\\.photo=\\d+\n.*"));
		// the options screen shows the profile photo
		assertTrue(out, out.matches("(?s).*\nPHOTO \\d+x\\d+\n.*"));
		assertTrue(users().toString(), !users().containsValue("12025550101"));
		String next = run("see:WelcomeScreen", "settings");
		assertEquals(next, "2", RegisterActivateTest.value(next, "server"));
		assertTrue(next, next.contains("register=http://register.api.development."));
	}

	// ---- in the app's JVM

	public static void main(String[] steps) throws Exception {
		System.setProperty("fileconn.dir.photos", "file:///C:/Images/"); // the phone's photo folder, as start.sh gives it
		ScreensJobsTest.startApp();
		ChatJobsTest.run(steps, ScreensAccountJobsTest::step);
	}

	/**
	 * The steps of ScreensJobsTest (tap also by a class name), and: scroll:text (drags the screen up
	 * until the text is in view), wrong:file (types a code other than the one in the SMS file),
	 * keys:text (types it with key presses only, into the editor that has the keys), choose:text
	 * (chooses it on the form's choice group), form (prints the chosen one), history:n
	 * (waits until n chats have history), server:regex (waits until the stand-in server's state
	 * holds it; UDID stands for this phone's), settings, photo (prints the options screen's photo once
	 * shown).
	 */
	static void step(String[] s) throws Exception {
		String arg = s.length > 1 ? s[1] + (s.length > 2 ? ":" + s[2] : "") : null;
		if (s[0].equals("scroll")) {
			ScreensJobsTest.see(arg);
			ScreenCanvas d = (ScreenCanvas) ScreensJobsTest.current();
			InputMethodImpl touch = (InputMethodImpl) DeviceFactory.getDevice().getInputMethod();
			for (int i = 0; i < 10 && bottom(arg) > d.getHeight(); i++) {
				// a slow drag (no flick) of 50 pixels
				int x = d.getWidth() / 2, y = d.getHeight() * 3 / 4;
				touch.pointerPressed(x, y);
				for (int k = 1; k <= 5; k++) {
					Thread.sleep(30);
					touch.pointerDragged(x, y - 10 * k);
				}
				Thread.sleep(200);
				touch.pointerReleased(x, y - 50);
				Thread.sleep(300);
			}
		} else if (s[0].equals("tap") && !ScreensJobsTest.screen().contains(arg)) {
			// a component without text, by its class
			for (int i = 0; i < 300 && !(ScreensJobsTest.current() instanceof ScreenCanvas && ScreensJobsTest.find(arg) != null); i++) {
				Thread.sleep(100);
			}
			Component c = ScreensJobsTest.find(arg);
			ScreensJobsTest.tap(c.getAbsoluteX() + c.getWidth() / 2, c.getAbsoluteY() + c.getHeight() / 2);
		} else if (s[0].equals("wrong")) {
			Matcher m = Pattern.compile("\\d{4}").matcher(new String(Files.readAllBytes(new File(arg).toPath()), "UTF-8"));
			m.find();
			ScreensJobsTest.type(String.format("%04d", (Integer.parseInt(m.group()) + 1) % 10000));
		} else if (s[0].equals("keys")) {
			ScreensJobsTest.keys(arg);
		} else if (s[0].equals("choose") || s[0].equals("form")) {
			for (int i = 0; i < 300 && !(ScreensJobsTest.current() instanceof Form); i++) {
				Thread.sleep(100);
			}
			ChoiceGroup choice = (ChoiceGroup) ((Form) ScreensJobsTest.current()).get(0);
			for (int i = 0; s[0].equals("choose") && i < choice.size(); i++) {
				choice.setSelectedIndex(i, choice.getString(i).equals(arg));
			}
			System.out.println("CHOSEN " + choice.getSelectedIndex() + " " + choice.getString(choice.getSelectedIndex()));
		} else if (s[0].equals("history")) {
			for (int i = 0; i < 300 && history() != Integer.parseInt(arg); i++) {
				Thread.sleep(100);
			}
			System.out.println("HISTORY " + history());
		} else if (s[0].equals("server")) {
			File state = new File(new File(System.getProperty("chat.sms")).getParentFile(), "state/backend.properties");
			Pattern p = Pattern.compile(arg.replace("UDID", GeneralInfoHelper.getUDID()), Pattern.MULTILINE);
			Matcher m = null;
			for (int i = 0; i < 300 && !(m = p.matcher(new String(Files.readAllBytes(state.toPath()), "UTF-8"))).find(); i++) {
				Thread.sleep(100);
			}
			m.reset();
			System.out.println("SERVER " + (m.find() ? m.group() : "no " + arg));
		} else if (s[0].equals("photo")) {
			ActionWidget button = OptionsScreen.getPhotoButton((OptionsScreen) ScreensJobsTest.current());
			for (int i = 0; i < 50 && button.image == null; i++) {
				Thread.sleep(100);
			}
			System.out.println("PHOTO " + (button.image == null ? "none" : button.image.getWidth() + "x" + button.image.getHeight()));
		} else if (s[0].equals("settings")) {
			ViberSettings settings = ViberSettings.getInstance();
			System.out.println("server=" + settings.getViberServer() + " register=" + ApiUrls.REGISTER_URL + " username="
					+ settings.getUserName() + " ");
		} else {
			ScreensJobsTest.step(s);
		}
	}

	static int bottom(String text) {
		Component c = ScreensJobsTest.find(text);
		return c.getAbsoluteY() + c.getHeight();
	}

	static int history() {
		Vector chats = DataManager.getInstance().getAllContacts();
		return chats == null ? 0 : chats.size();
	}
}
