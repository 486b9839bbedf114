package com.jalreren.s40.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalreren.s40.chat.ChatJobsTest;
import com.jalreren.s40.ui.DetailsScreen;
import com.sun.lwuit.Button;
import com.sun.lwuit.Component;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.TextArea;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The profile (name and gallery photo set on the details screen) and the phone status watch, each
 * through copy 1 of the app in its own JVM (see ChatJobsTest) against the stand-in server.
 */
public class ProfileJobsTest {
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
	public void nameAndGalleryPhotoFromTheDetailsScreenReachTheServer() throws Exception {
		// The gallery sits under copy 1's home, where the file picker looks. Files.copy creates no
		// parent folders, so mkdirs must come first.
		File gallery = new File(app.dir, "copy1/.microemulator/filesystem/C:/Data/Images");
		gallery.mkdirs();
		Files.copy(getClass().getResourceAsStream("/stubs/camera.jpg"), new File(gallery, "photo.jpg").toPath());
		File state = new File(app.dir, "state/backend.properties");
		// The server's state file is passed to the app's JVM so it can wait there until the photo
		// is recorded before it exits.
		String out = ChatJobsTest.done(ChatJobsTest.copy(app.dir, app.server, ProfileJobsTest.class, 1, "profile", state.getPath()));
		Properties users = new Properties();
		users.load(new FileInputStream(state));
		// Users are stored under u.<udid>.<field>.
		String user = "u." + RegisterActivateTest.value(out, "udid");
		assertEquals(out, "Alice", users.getProperty(user + ".name"));
		String photo = users.getProperty(user + ".photo");
		// The photo value names a file under state/objects.
		assertTrue(out, photo.length() > 0 && new File(app.dir, "state/objects/" + photo).isFile());
	}

	@Test
	public void powerSavingEndReShowsTheCurrentScreen() throws Exception {
		String out = ChatJobsTest.done(ChatJobsTest.copy(app.dir, app.server, ProfileJobsTest.class, 1, "power",
				new File(app.dir, "power_saving.txt").getPath()));
		// re-shown, the details screen with a name moves the focus from the name to the photo button
		assertTrue(out, out.contains("TYPED TextArea") && out.contains("RESHOWN Button"));
	}

	// ---- in the app's JVM: the details screen, then "profile" (with the server's state file to wait on)
	// or "power" (with the file that holds the phone's power saving)

	public static void main(String[] a) throws Exception {
		// a[0] chooses the job, and a[1] is the file that job uses.
		boolean profile = a[0].equals("profile");
		if (!profile) {
			// This is set before the app starts.
			System.setProperty("stub.power_saving.file", a[1]);
		}
		ChatJobsTest.startApp(false);
		RegisterActivateTest.see("WelcomeScreen");
		if (profile) {
			ChatJobsTest.step(new String[] {"register", "2025550101"});
			System.out.println("udid=" + com.jalreren.s40.viberapi.GeneralInfoHelper.getUDID());
		}
		Display.getInstance().callSerially(new Runnable() {
			public void run() {
				new DetailsScreen();
			}
		});
		RegisterActivateTest.see("DetailsScreen");
		RegisterActivateTest.type("Alice");
		System.out.println("TYPED " + focused());
		if (profile) {
			// The first details screen is remembered, so the wait below ends only when a new
			// DetailsScreen shows after the picker returns.
			Form first = Display.getInstance().getCurrent();
			RegisterActivateTest.press("Button");
			RegisterActivateTest.press("List"); // its first item: choose from gallery
			RegisterActivateTest.popup();
			RegisterActivateTest.key(-5); // the file picker's first picture
			for (int i = 0; i < 300 && !(Display.getInstance().getCurrent() instanceof DetailsScreen
					&& Display.getInstance().getCurrent() != first); i++) {
				Thread.sleep(100);
			}
			RegisterActivateTest.command("Save");
			RegisterActivateTest.see("MainScreenView");
			// This waits up to 30 s for a photo= entry starting with a digit in the server's state
			// file. (?s) lets .* span lines.
			for (int i = 0; i < 300 && !new String(Files.readAllBytes(new File(a[1]).toPath())).matches("(?s).*photo=\\d.*"); i++) {
				Thread.sleep(100);
			}
		} else {
			// Each write is followed by 2 s for the app to notice the change.
			power(a[1], "Enabled");
			power(a[1], "Disabled");
			System.out.println("RESHOWN " + focused());
		}
		System.out.println("DONE");
		System.exit(0);
	}

	static String focused() {
		Component c = Display.getInstance().getCurrent().getFocused();
		// TextArea and Button are reduced to these names so the test can match "TYPED TextArea"
		// and "RESHOWN Button". Other components print as they are, and no focus prints "null".
		return c instanceof TextArea ? "TextArea" : c instanceof Button ? "Button" : String.valueOf(c);
	}

	static void power(String file, String state) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(state.getBytes("UTF-8"));
		out.close();
		Thread.sleep(2000);
	}
}
