package com.jalreren.s40.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalreren.s40.Viber;
import com.jalreren.s40.chat.ChatJobsTest;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.PictureMessage;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.data.ViberDataManager;
import com.jalreren.s40.jobs.RegisterActivateTest;
import com.jalreren.s40.ui.LocationScreen;
import com.jalreren.s40.ui.ViewPhotoScreen;
import com.jalreren.s40.ui.components.BubbleMessage;
import com.jalreren.s40.ui.conversationscreen.ConversationScreen;
import com.jalreren.s40.ui.conversationscreen.ConversationScreenPresenter;
import com.jalreren.s40.util.MediaContentHelper;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.InputMethodImpl;

import stubserver.StubServer;

/**
 * Pictures and locations between two copies of the app (ChatJobsTest's harness). A sends the gallery
 * picture from its conversation screen (Send picture, the file picker, the preview's Send), a long
 * text, a text with its location switched on, and "Bye"; B then starts, sees the thumbnail, views the
 * picture (downloaded), and opens the location of the message further down on the map (its tiles
 * asked of the server): by a tap on its bubble, and by Open location after moving up to it with the keys.
 */
public class PictureLocationJobsTest {
	static final String LAT = "48.8566", LON = "2.3522";
	/**
	 * a and b are the outputs of copies 1 and 2; log is what the server printed.
	 */
	static String a, b, log;

	@BeforeClass
	public static void run() throws Exception {
		File dir = Files.createTempDirectory("media").toFile();
		StubServer server = new StubServer(0, new File(dir, "state"), new File(dir, "sms-%s.txt").getPath());
		PrintStream out = System.out;
		ByteArrayOutputStream requests = new ByteArrayOutputStream();
		// The server in this JVM prints the requests it receives to System.out, so they are
		// collected here. The finally block restores the stream.
		System.setOut(new PrintStream(requests, true));
		try {
			// Copy 2 registers first so copy 1 can send to its number. It starts again after copy
			// 1 has sent, to receive.
			ChatJobsTest.done(copy(dir, server, 2, "register:2125550103"));
			a = ChatJobsTest.done(copy(dir, server, 1, "register:2125550101", "known:+12125550103", "picture:+12125550103",
					"send:+12125550103:" + "a long text that takes up more than the screen ".replace(" ", " and more ") + "end",
					"located:+12125550103:Here I am", "send:+12125550103:Bye", "sent"));
			// B waits for "Bye", the last text sent, so the picture and the located text are in by
			// then.
			b = ChatJobsTest.done(copy(dir, server, 2, "got:Bye", "picture", "location:Here I am"));
		} finally {
			System.setOut(out);
			server.stop();
		}
		log = requests.toString();
	}

	static Process copy(File dir, StubServer server, int n, String... steps) throws Exception {
		return ChatJobsTest.copy(dir, server, PictureLocationJobsTest.class, n, steps);
	}

	@Test
	public void pictureReachesTheOtherCopyAsThumbnailAndDownloads() throws Exception {
		assertTrue(a, a.contains("PICTURE SENT"));
		// The checksum given at upload must equal the MD5 of the file B downloads, and send_media
		// must follow the upload.
		Matcher upload = Pattern.compile("file_upload \\{[^}]*checksum=(\\w+)").matcher(log);
		assertTrue(log, upload.find() && log.indexOf("send_media", upload.end()) > 0);
		Matcher thumb = Pattern.compile("THUMB (\\d+)x(\\d+)").matcher(b);
		Matcher photo = Pattern.compile("PHOTO md5=(\\w+) (\\d+)x(\\d+)").matcher(b);
		assertTrue(b, thumb.find() && photo.find());
		// the full picture, as uploaded with its checksum, is downloaded when viewed; the thumbnail is smaller
		assertEquals(b, upload.group(1), photo.group(1));
		// Compares the thumbnail's width with the full picture's width (photo group 2).
		assertTrue(b, Integer.parseInt(thumb.group(1)) < Integer.parseInt(photo.group(2)));
		assertTrue(log, log.contains("file_download"));
	}

	@Test
	public void locationArrivesAndOpensOnTheMap() throws Exception {
		assertTrue(a, a.contains("LOCATION ON") && a.contains("ALL SENT"));
		assertTrue(b, b.contains("LOC " + LAT + " " + LON + "\n"));
		Matcher map = Pattern.compile("(TAP|KEYS) MAP (\\S+) (\\S+)").matcher(b);
		for (String way : new String[] {"TAP", "KEYS"}) {
			// TAP must come before KEYS, in that order.
			assertTrue(b, map.find() && map.group(1).equals(way));
			// The map centre may differ by up to 1e-4 degrees.
			assertEquals(b, Double.parseDouble(LAT), Double.parseDouble(map.group(2)), 1e-4);
			assertEquals(b, Double.parseDouble(LON), Double.parseDouble(map.group(3)), 1e-4);
		}
		// the map asked the tile server for the tile that holds the location (zoom 15, slippy-map numbering)
		double lat = Math.toRadians(Double.parseDouble(LAT));
		// The zoom 15 grid is 32768 tiles wide. Here x = floor((2.3522 + 180) / 360 * 32768) =
		// 16598, and y comes to about 11273.
		int x = (int) Math.floor((Double.parseDouble(LON) + 180) / 360 * (1 << 15));
		int y = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * (1 << 15));
		assertTrue(log, Pattern.compile("/maptile/\\S*/15/" + x + "/" + y + "/").matcher(log).find());
	}

	// ---- in the app's JVM

	public static void main(String[] steps) throws Exception {
		// user.home is set by ChatJobsTest's harness. Images is the photos folder, and Data/Images
		// is where the file picker finds the gallery picture.
		File c = new File(System.getProperty("user.home"), ".microemulator/filesystem/C:");
		new File(c, "Images").mkdirs();
		new File(c, "Data/Images").mkdirs();
		Files.copy(PictureLocationJobsTest.class.getResourceAsStream("/stubs/camera.jpg"),
				new File(c, "Data/Images/photo.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("fileconn.dir.photos", "file:///C:/Images/");
		// Set before the app starts, so the position the app gets is LAT, LON.
		System.setProperty("stubs.location", LAT + "," + LON);
		System.setProperty("com.nokia.mid.networkavailability", "available");
		ChatJobsTest.startApp(false);
		ChatJobsTest.run(steps, PictureLocationJobsTest::step);
	}

	static void step(String[] s) throws Exception {
		// With a number, "picture" sends to it; without one, it receives.
		if (s[0].equals("picture") && s.length > 1) {
			open(Conversation.create(s[1], 0));
			RegisterActivateTest.command("Send picture");
			RegisterActivateTest.see("ContextMenu");
			RegisterActivateTest.key(-5); // the first choice: the gallery
			RegisterActivateTest.popup();
			RegisterActivateTest.key(-5); // the file picker's first picture
			RegisterActivateTest.see("PreviewScreen");
			RegisterActivateTest.command("Send");
			System.out.println(ChatJobsTest.sent() ? "PICTURE SENT" : "PICTURE NOT SENT");
		} else if (s[0].equals("located")) {
			ConversationScreen screen = open(Conversation.create(s[1], 0));
			// The command is named after its current state, Off, and choosing it turns the
			// location on.
			RegisterActivateTest.command("Attach location Off");
			System.out.println(screen.isLocationOn() ? "LOCATION ON" : "LOCATION OFF");
			// The presenter is reached by reflection to send the text without typing it.
			Field f = ConversationScreen.class.getDeclaredField("conversationScreenPresenter");
			f.setAccessible(true);
			((ConversationScreenPresenter) f.get(screen)).sendTextMessage(s[2]);
			// The result is not checked here; copy 1's final "sent" step prints ALL SENT.
			ChatJobsTest.sent(); // the text waits for the position
		} else if (s[0].equals("picture")) {
			// B holds only the one conversation, with A.
			Conversation conv = (Conversation) ViberDataManager.getInstance().getConversations().elementAt(0);
			for (int t = 0; t < 300 && !hasPicture(conv); t++) {
				Thread.sleep(100); // a picture is kept once its thumbnail is in, maybe after later texts
			}
			ConversationScreen screen = open(conv);
			BubbleMessage bubble = bubble(screen, null);
			Image thumb = MediaContentHelper.getImageFromFile(((PictureMessage) bubble.getMessage()).getThumbnailURL()); // what the bubble shows
			System.out.println("THUMB " + thumb.getWidth() + "x" + thumb.getHeight());
			RegisterActivateTest.focus(screen, bubble);
			RegisterActivateTest.command("View picture");
			RegisterActivateTest.see("ViewPhotoScreen");
			String url = null; // the picture the screen shows, once downloaded
			byte[] data = null;
			// This waits up to 30 s for the downloaded file. url keeps the path from the last try.
			for (int t = 0; t < 300 && (data = MediaContentHelper.getFileData(url = ((PictureMessage) bubble.getMessage()).getImageURL())) == null; t++) {
				Thread.sleep(100);
			}
			Image shown = MediaContentHelper.getImageFromFile(url);
			// %032x pads the digest to 32 hex digits and keeps any leading zeros.
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
			System.out.println((Display.getInstance().getCurrent() instanceof ViewPhotoScreen ? "PHOTO" : "NO PHOTO SCREEN")
					+ " md5=" + md5 + " " + shown.getWidth() + "x" + shown.getHeight());
		} else if (s[0].equals("location")) {
			Conversation conv = (Conversation) ViberDataManager.getInstance().getConversations().elementAt(0);
			ConversationScreen screen = open(conv);
			BubbleMessage located = bubble(screen, s[1]);
			System.out.println("LOC " + located.getMessage().getLatitude() + " " + located.getMessage().getLongitude());
			// a tap on the location mark beside the bubble, where it shows on the screen
			int x = located.getAbsoluteX() + located.getPreferredW() - 12;
			int y = located.getAbsoluteY() + located.getHeight() / 2;
			if (y < screen.getMenuBar().getAbsoluteY()) {
				InputMethodImpl touch = (InputMethodImpl) DeviceFactory.getDevice().getInputMethod();
				touch.pointerPressed(x, y);
				touch.pointerReleased(x, y);
			}
			System.out.println("TAP MAP " + map(null));
			// with the keys: up from the last message to it, then Open location from the menu
			LocationScreen first = (LocationScreen) current();
			screen = open(conv);
			// The last message, "Bye", is focused on open, and the located text is the one just
			// above it.
			RegisterActivateTest.key(-1);
			RegisterActivateTest.command("Open location");
			System.out.println("KEYS MAP " + map(first));
		} else {
			ChatJobsTest.step(s);
		}
	}

	/** Opens the conversation screen and lets it show (its last message focused) and paint. */
	static ConversationScreen open(final Conversation conv) throws Exception {
		ConversationScreen screen = ChatJobsTest.open(conv);
		// The empty task returns only after the event thread has run what was queued before it,
		// including onShowCompleted. The 500 ms then allow painting.
		Display.getInstance().callSeriallyAndWait(new Runnable() {
			public void run() {
			}
		}, 0); // after its onShowCompleted
		Thread.sleep(500);
		return screen;
	}

	/** The lcdui screen showing, when not the one the LWUIT forms paint on. */
	static javax.microedition.lcdui.Displayable current() {
		javax.microedition.lcdui.Displayable d = javax.microedition.lcdui.Display.getDisplay(Viber.getInstance()).getCurrent();
		return d instanceof LocationScreen ? d : null;
	}

	/** The centre of the map screen that opens (another one than before), or "none". */
	static String map(LocationScreen before) throws InterruptedException {
		// This waits up to 10 s for a map screen other than before.
		for (int t = 0; t < 100 && (current() == null || current() == before); t++) {
			Thread.sleep(100);
		}
		if (current() == null || current() == before) {
			return "none";
		}
		LocationScreen screen = (LocationScreen) current();
		return screen.getMapDisplay().getCenter().getLatitude() + " " + screen.getMapDisplay().getCenter().getLongitude();
	}

	/** The bubble of the text given (or of the picture, for null). */
	static BubbleMessage bubble(Form f, String text) {
		Vector v = bubbles(f, new Vector());
		for (int i = 0; i < v.size(); i++) {
			Message m = ((BubbleMessage) v.elementAt(i)).getMessage();
			// null picks the first picture message; otherwise the text must equal a text message's
			// text exactly.
			if (text == null ? m instanceof PictureMessage : m instanceof TextMessage && text.equals(((TextMessage) m).getText())) {
				return (BubbleMessage) v.elementAt(i);
			}
		}
		return null;
	}

	static boolean hasPicture(Conversation conv) {
		// This may return null, which the loop allows for.
		Message[] ms = ViberDataManager.getInstance().getMessagesForConversation(conv, null);
		for (int j = 0; ms != null && j < ms.length; j++) {
			if (ms[j] instanceof PictureMessage) {
				return true;
			}
		}
		return false;
	}

	static Vector bubbles(Container c, Vector v) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component x = c.getComponentAt(i);
			if (x instanceof BubbleMessage) {
				v.addElement(x);
			} else if (x instanceof Container) {
				bubbles((Container) x, v);
			}
		}
		return v;
	}
}
