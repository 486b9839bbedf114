package com.jalreren.s40.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.jalreren.s40.bubble.MessageField;
import com.jalreren.s40.chat.ChatJobsTest;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.PictureMessage;
import com.jalreren.s40.jobs.RegisterActivateTest;
import com.jalreren.s40.media.PictureLocationJobsTest;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.PhotoManager;
import com.norvedex.view.MapCanvas;
import com.norvedex.view.MapView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.InputMethodImpl;

import stubserver.StubServer;

/**
 * Pictures and locations in the suite's second MIDlet (the 001 part's screens): copy 1 of it
 * (+1 202 555 0199) sends its position to Ann, another copy of the second MIDlet (+1 212 555 0102), who
 * opens it on the map, pans and zooms; Bob, a copy of the first MIDlet (PictureLocationJobsTest's steps,
 * +1 212 555 0103), sends copy 1 a long text and the gallery picture, which copy 1 downloads, views and
 * forwards back to Bob from the viewer;
 * copy 1 sends Bob the gallery picture and has its camera stopped by a call. All through the stand-in
 * server of this JVM.
 */
public class MediaScreensJobsTest {
	static final String LAT = "48.8566", LON = "2.3522";
	/** A text taller than the chat's screen: the chat scrolls further than its own height. */
	static final String LONG = "a long text that takes up more than the screen ".replace(" ", " and more ");
	static String one, ann, log;

	@BeforeClass
	public static void run() throws Exception {
		File dir = Files.createTempDirectory("mediascreens").toFile();
		StubServer server = new StubServer(0, new File(dir, "state"), new File(dir, "sms-%s.txt").getPath());
		PrintStream out = System.out;
		ByteArrayOutputStream requests = new ByteArrayOutputStream();
		System.setOut(new PrintStream(requests, true));
		try {
			Process bob = ChatJobsTest.copy(dir, server, PictureLocationJobsTest.class, 3, "register:2125550103",
					"known:+12025550199", "send:+12025550199:" + LONG + LONG, "picture:+12025550199", "sent");
			BufferedReader a = ChatJobsTest.reader(ChatJobsTest.copy(dir, server, MediaScreensJobsTest.class, 2,
					ScreensJobsTest.activation(dir, "2125550102", "list:Where are", "row:Where are", "see:ConversationScreen", "wait",
							"pin:Where are you", "see:LocationScreen", "wait", "zoom", "double", "wait", "zoom", "drag:-100",
							"wait")));
			StringBuilder annOut = new StringBuilder();
			while (annOut.indexOf("appstate=3") < 0 && ChatJobsTest.read(a, annOut)) {
			}
			one = ChatJobsTest.done(ChatJobsTest.copy(dir, server, MediaScreensJobsTest.class, 1, ScreensJobsTest.activation(dir,
					"2025550199", "cmd:Create", "row:Ann", "cmd:Done", "see:ConversationScreen Ann", "cmd:Turn on Location",
					"cmd:Reply", "keys:Where are you", "cmd:Send", "bubble:Where are you", "cmd:Back", "cmd:Create",
					"row:Bob", "cmd:Done", "see:ConversationScreen Bob", "cmd:Send picture", "cmd:Take photo",
					"see:VideoPreviewCanvas", "camera:400", "call:1", "camera:300", "call:6", "camera:400", "cmd:Back",
					"cmd:Send picture", "cmd:Choose from gallery", "gallery", "see:PreviewScreen", "cmd:Send", "pictures:in",
					"pictures:out status=2", "listeners", "picture", "see:ViewPhotoScreen", "photo", "cmd:Forward", "cmd:Contact",
					"row:Bob", "see:ConversationScreen Bob", "cmd:Back", "row:Ann", "msgs:Where are you status=3")));
			while (ChatJobsTest.read(a, annOut)) {
			}
			ann = annOut.toString();
			ChatJobsTest.done(bob);
		} finally {
			System.setOut(out);
			server.stop();
		}
		log = requests.toString();
	}

	@Test
	public void picturesGoComeAndAreForwardedAndTheCameraStopsDuringACall() throws Exception {
		// Bob's picture: a tap on it downloads the whole picture (as uploaded) and shows it
		Matcher upload = Pattern.compile("file_upload \\{[^}]*checksum=(\\w+)").matcher(log);
		assertTrue(log, upload.find());
		assertTrue(one, one.contains("PHOTO md5=" + upload.group(1) + " 320x240"));
		// copy 1's gallery picture is uploaded and sent, and Bob's picture forwarded from the viewer to Bob; both
		// bubbles show the thumbnail (110 wide), not the 64x64 placeholder, and have grown to hold it
		assertTrue(one, one.contains("{in status=4 110x83 h=99}") && one.contains("{out status=2 110x83 h=99}"));
		assertEquals(log, 2, log.split("messenger\\.example/1/send_media").length - 1);
		// the preview, once closed, is no longer told of chosen pictures
		assertTrue(one, one.contains("LISTENERS [") && !one.matches("(?s).*LISTENERS \\[[^\n]*PreviewScreen.*"));
		// the camera runs, a call stops it, the end of the call starts it again
		assertTrue(one, one.matches("(?s).*\nCAMERA 400\n(.*\n)?CAMERA 300\n(.*\n)?CAMERA 400\n.*"));
	}

	@Test
	public void positionReachesTheOtherCopyWhichPansAndZoomsItsMap() throws Exception {
		assertTrue(ann, ann.matches("(?s).*\nZOOM 15\n(.*\n)?ZOOM 16\n.*"));
		// the map asked for the tiles of the position (zoom 15, then 16 after the double tap; slippy-map
		// numbering), and for the column east of them only once it was dragged to the left
		double lat = Math.toRadians(Double.parseDouble(LAT));
		for (int z = 15; z <= 16; z++) {
			int x = (int) Math.floor((Double.parseDouble(LON) + 180) / 360 * (1 << z));
			int y = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * (1 << z));
			assertTrue(log, log.contains("/maptile/newest/normal.day/" + z + "/" + x + "/" + y + "/"));
			assertEquals(log, z == 16, log.contains("/maptile/newest/normal.day/" + z + "/" + (x + 1) + "/" + y + "/"));
		}
	}

	// ---- in the app's JVM

	/** A copy with a gallery holding the sample picture, the phone's photo folder, its position and its call. */
	public static void main(String[] steps) throws Exception {
		File c = new File(System.getProperty("user.home"), ".microemulator/filesystem/C:");
		new File(c, "Images").mkdirs();
		new File(c, "Data/Images").mkdirs();
		Files.copy(MediaScreensJobsTest.class.getResourceAsStream("/stubs/camera.jpg"),
				new File(c, "Data/Images/photo.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("fileconn.dir.photos", "file:///C:/Images/");
		System.setProperty("stubs.location", LAT + "," + LON);
		System.setProperty("com.nokia.mid.networkavailability", "available");
		System.setProperty("stub.call.file", new File(System.getProperty("user.home"), "call.txt").getPath());
		ScreensJobsTest.startApp();
		ChatJobsTest.run(steps, MediaScreensJobsTest::step);
	}

	/**
	 * ChatScreensJobsTest's steps and: gallery (chooses the first picture the phone's picker lists),
	 * picture (taps the picture that came in), photo (prints the picture the photo screen shows),
	 * pictures:TEXT (prints the chat's pictures once they show the text), camera:STATE (prints the
	 * camera's player state once it is STATE, or after 5 s), call:N (the phone's call status, 6 ended),
	 * pin:TEXT (taps the location mark of the message), zoom (prints the map's zoom), double (taps the
	 * map twice), drag:DX[:DY] (drags the screen DX pixels sideways, DY down), listeners (prints the
	 * photo manager's path listeners).
	 */
	static void step(String[] s) throws Exception {
		InputMethodImpl touch = (InputMethodImpl) DeviceFactory.getDevice().getInputMethod();
		Displayable d = ScreensJobsTest.current();
		if (s[0].equals("gallery")) {
			RegisterActivateTest.popup();
			ScreensJobsTest.key(-5);
		} else if (s[0].equals("picture")) {
			Component c = null;
			for (int i = 0; i < 600 && (c = picture(ChatScreensJobsTest.root())) == null; i++) {
				Thread.sleep(100);
			}
			// a picture above the chat's visible part is first dragged into view
			if (c.parent.getAbsoluteY() > c.getAbsoluteY()) {
				step(new String[] {"drag", "0", "" + (c.parent.getAbsoluteY() - c.getAbsoluteY())});
				Thread.sleep(300);
			}
			// a quick tap: a focused message scrolls the chat to its end once its focus listener runs
			int x = c.getAbsoluteX() + c.getWidth() / 2, y = c.getAbsoluteY() + c.getHeight() / 2;
			touch.pointerPressed(x, y);
			touch.pointerReleased(x, y);
		} else if (s[0].equals("photo")) {
			byte[] data = MediaContentHelper.getFileData((String) field(d, "originalPath"));
			java.awt.image.BufferedImage shown = ImageIO.read(new ByteArrayInputStream(data));
			System.out.println("PHOTO md5=" + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)))
					+ " " + shown.getWidth() + "x" + shown.getHeight());
		} else if (s[0].equals("listeners")) {
			System.out.println("LISTENERS " + field(PhotoManager.getPhotoManager(), "pathListeners"));
		} else if (s[0].equals("pictures")) {
			String shown = "";
			for (int i = 0; i < 600 && (shown = pictures(ChatScreensJobsTest.root())).indexOf(s[1]) < 0; i++) {
				Thread.sleep(100);
			}
			System.out.println("PICTURES" + shown);
		} else if (s[0].equals("camera")) {
			Player p = (Player) field(PhotoManager.getPhotoManager(), "player");
			for (int i = 0; i < 50 && p.getState() != Integer.parseInt(s[1]); i++) {
				Thread.sleep(100);
			}
			System.out.println("CAMERA " + p.getState());
		} else if (s[0].equals("call")) {
			Files.write(new File(System.getProperty("stub.call.file")).toPath(), s[1].getBytes());
		} else if (s[0].equals("pin")) {
			// the middle of the mark as the message last painted it, on the screen
			Component c = ChatScreensJobsTest.bubble(ChatScreensJobsTest.root(), s[1]);
			Object area = field(c, "locationHitArea");
			int[] xs = (int[]) field(area, "starts"), ys = (int[]) field(area, "lengths");
			ScreensJobsTest.tap((xs[0] + xs[1]) / 2 - (Integer) field(c, "pointerX") + c.getMarginLeft() + c.getAbsoluteX(),
					(ys[0] + ys[1]) / 2 - (Integer) field(c, "pointerY") + c.getMarginTop() + c.getAbsoluteY());
		} else if (s[0].equals("zoom")) {
			System.out.println("ZOOM " + ((MapView) field(d, MapCanvas.class, "map")).getZoomLevel());
		} else if (s[0].equals("double")) {
			for (int i = 0; i < 2; i++) {
				touch.pointerPressed(d.getWidth() / 2, d.getHeight() / 2);
				Thread.sleep(50);
				touch.pointerReleased(d.getWidth() / 2, d.getHeight() / 2);
				Thread.sleep(50);
			}
		} else if (s[0].equals("drag")) {
			int x = d.getWidth() / 2, y = d.getHeight() / 2, dx = Integer.parseInt(s[1]), dy = s.length > 2 ? Integer.parseInt(s[2]) : 0;
			touch.pointerPressed(x, y);
			for (int k = 1; k <= 10; k++) {
				Thread.sleep(30);
				touch.pointerDragged(x + dx * k / 10, y + dy * k / 10);
			}
			touch.pointerReleased(x + dx, y + dy);
		} else {
			ChatScreensJobsTest.step(s);
		}
	}

	static Object field(Object o, String name) throws Exception {
		return field(o, o.getClass(), name);
	}

	static Object field(Object o, Class<?> k, String name) throws Exception {
		Field f = k.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The picture messages of the chat, in and out with their status (2 sent, 4 received), the picture each
	 * bubble shows and the bubble's height. */
	static String pictures(Component c) throws Exception {
		String s = "";
		if (c instanceof MessageField && ((MessageField) c).message instanceof PictureMessage) {
			Message m = ((MessageField) c).message;
			javax.microedition.lcdui.Image p = (javax.microedition.lcdui.Image) field(c, "picture");
			s += " {" + (m.getDirection() == 0 ? "in" : "out") + " status=" + m.getStatus() + " " + p.getWidth() + "x"
					+ p.getHeight() + " h=" + c.getHeight() + "}";
		}
		for (int i = 0; c instanceof Container && i < ((Container) c).children.size(); i++) {
			s += pictures((Component) ((Container) c).children.elementAt(i));
		}
		return s;
	}

	/** The picture that came in. */
	static Component picture(Component c) {
		if (c instanceof MessageField && ((MessageField) c).message instanceof PictureMessage
				&& ((MessageField) c).message.getDirection() == 0) {
			return c;
		}
		Component found = null;
		for (int i = 0; found == null && c instanceof Container && i < ((Container) c).children.size(); i++) {
			found = picture((Component) ((Container) c).children.elementAt(i));
		}
		return found;
	}
}
