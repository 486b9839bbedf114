/*
 * Checks that a picture upload broken off after its first chunk resumes where it stopped. The test
 * runs a StubServer and captures this JVM's standard output, where the request lines it then
 * parses appear. A child JVM boots the app headless, registers two users over HTTP and sends a
 * picture message. It uploads the first 32768-byte chunk through the app's ContentLoader by
 * reflection, then waits for the peer's message, downloads it through the loader and prints SAME
 * if the bytes match. The parent asserts SAME and the order of the upload requests.
 */
package com.jalreren.s40.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalreren.s40.Viber;
import com.jalreren.s40.data.OutgoingPictureMessage;
import com.jalreren.s40.data.ViberDataManager;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.viberapi.GeneralInfoHelper;
import com.sun.lwuit.Display;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.microemu.app.Headless;

import stubserver.StubServer;

/**
 * A picture message whose upload broke off after its first chunk: sent again, the app asks the server
 * with verify_chunk_upload how much it holds and uploads only the rest; the other user gets the message
 * and the app's loader downloads the same picture (file_download) into the phone's photos folder. The app runs in the headless emulator in a JVM of its own, reaching
 * the stand-in server of this JVM through the proxy settings.
 */
public class PictureUploadTest {

	@Test
	public void brokenUploadResumesAfterTheStoredChunk() throws Exception {
		File dir = Files.createTempDirectory("media").toFile();
		StubServer server = new StubServer(0, new File(dir, "state"), new File(dir, "sms-%s.txt").getPath());
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Standard output goes to a buffer while the child runs. It is restored in finally even
		// when run throws, and the server is stopped there too.
		System.setOut(new PrintStream(log, true));
		String child;
		try {
			child = run(dir, server);
		} finally {
			System.setOut(out);
			server.stop();
		}
		assertTrue(child, child.contains("\nSAME\n"));
		String uploads = "";
		// For each request line, the lazy match takes the first size= or offset= after the brace;
		// "." does not cross lines, so each entry stays within one request.
		Matcher m = Pattern.compile("(verify_chunk_upload|file_upload) \\{.*?(size=\\d+|offset=\\d+)").matcher(log.toString());
		while (m.find()) {
			uploads += m.group(1) + " " + m.group(2) + "; ";
		}
		// the first chunk stored before the break, then the check and the rest from where it stopped
		assertTrue(uploads, uploads.startsWith("file_upload offset=0; verify_chunk_upload size=32768; file_upload offset=32768; "));
		// Splitting on "offset=0;" gives one more piece than there are occurrences, so this
		// demands exactly one upload from offset 0: the first chunk is never sent again.
		assertEquals(uploads, 1, uploads.split("offset=0;").length - 1);
	}

	String run(File dir, StubServer server) throws Exception {
		String p = String.valueOf(server.getPort());
		// Both file connection folders map to C:/, where big.jpg is written. The temp directory is
		// the one argument, so the child can read the SMS files.
		Process proc = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + new File(dir, "home"),
				"-Djava.awt.headless=true", "-Dcom.nokia.network.access=pd", "-Dcom.nokia.mid.imei=350000000000009", "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + p,
				"-Dhttps.proxyHost=127.0.0.1", "-Dhttps.proxyPort=" + p, "-DsocksProxyHost=127.0.0.1", "-DsocksProxyPort=" + p,
				"-Djdk.net.hosts.file=" + new File(dir, "state/hosts"), "-Djavax.net.ssl.trustStore=" + server.getTrustStore(),
				"-Djavax.net.ssl.trustStorePassword=changeit", "-Dfileconn.dir.private=file:///C:/",
				"-Dfileconn.dir.photos=file:///C:/", "-cp", System.getProperty("java.class.path"),
				PictureUploadTest.class.getName(), dir.getPath()).redirectErrorStream(true).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
		StringBuilder out = new StringBuilder();
		for (String line; (line = in.readLine()) != null;) {
			out.append(line).append('\n');
		}
		proc.waitFor();
		// There is no DONE check here; the caller looks for SAME in the returned output.
		return out.toString();
	}

	// ---- in the app's JVM

	public static void main(String[] args) throws Exception {
		try {
			send(args[0]);
		} finally {
			// Exiting in finally ends the child whether send returns or throws, even while the
			// emulator's threads still run.
			System.exit(0);
		}
	}

	static void send(String dir) throws Exception {
		Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", Viber.class.getName()});
		// Up to 30 s for the first form, meaning the MIDlet is up.
		for (int i = 0; i < 300 && Display.getInstance().getCurrent() == null; i++) {
			Thread.sleep(100);
		}
		// Both users register straight through the server's HTTP API: the app's own UDID as
		// sender, "peer" as receiver.
		register(dir, GeneralInfoHelper.getUDID(), "2025550111");
		register(dir, "peer", "2025550122");

		File host = new File(System.getProperty("user.home"), ".microemulator/filesystem/C:/big.jpg");
		host.getParentFile().mkdirs();
		// A seeded Random fills every pixel with noise, so each run writes the same JPEG. Noise
		// compresses poorly, keeping the file above one 32768-byte chunk, as the expected second
		// upload at offset 32768 requires.
		BufferedImage noise = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(1);
		for (int x = 0; x < 640; x++) {
			for (int y = 0; y < 480; y++) {
				noise.setRGB(x, y, r.nextInt());
			}
		}
		ImageIO.write(noise, "jpg", host);

		// sent while waiting for a position (10 s): meanwhile its first chunk is stored, as by a broken upload
		OutgoingPictureMessage msg = (OutgoingPictureMessage) ViberDataManager.getInstance()
				.sendPictureMessage("file:///C:/big.jpg", "+12025550122", 0, 0, true);
		// data is the picture prepared for sending: the bytes chunked below and compared with the
		// download at the end.
		byte[] data = MediaContentHelper.getFileData(MediaContentHelper.prepareImageForSending("file:///C:/big.jpg"));
		Class loader = Class.forName("com.jalreren.s40.viberapi.ContentLoader");
		Method getInstance = loader.getMethod("getInstance"), md5 = loader.getDeclaredMethod("getMD5Checksum", byte[].class);
		Method chunk = loader.getDeclaredMethod("uploadNextChunk", byte[].class, int.class, int.class, String.class, String.class,
				long.class, String.class, String.class);
		getInstance.setAccessible(true);
		md5.setAccessible(true);
		chunk.setAccessible(true);
		Object cl = getInstance.invoke(null);
		// Passes the bytes, offset 0, length 32768, the loader's MD5 of all the data, the sender's
		// UDID, the message sequence, file name and type. setUploadedSize then records the stored
		// chunk on the message.
		chunk.invoke(cl, data, 0, 32768, md5.invoke(cl, data), GeneralInfoHelper.getUDID(), msg.getSequence(), "big.jpg", "jpg");
		msg.setUploadedSize(32768);

		String recent = "";
		// Polls the peer's recent messages every 100 ms, for up to 30 s, until one carries a
		// download id.
		for (int i = 0; i < 300 && !recent.contains("<download_id>"); i++) {
			Thread.sleep(100);
			recent = get("https://main.api.jalreren.com/1/get_recent_messages?udid=peer&format=xml");
		}
		final Matcher id = Pattern.compile("<download_id>(\\d+)</download_id>").matcher(recent);
		System.out.println(recent);
		if (!id.find()) {
			// Without an id, SAME is never printed and the test fails on the child's output.
			return;
		}
		// the other user's download, as the downloading screen asks the loader for it
		final String[] saved = new String[1];
		Class content = Class.forName("com.jalreren.s40.viberapi.ContentLoader$IDownloadContent");
		Object download = Proxy.newProxyInstance(loader.getClassLoader(), new Class[] {content}, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] a) {
				// answers pairs each getter name with its value; indexOf finds the name and the
				// next entry is returned, e.g. getFileType is at index 4, giving "jpg".
				// downloadComplete's first argument is kept in saved[0], equals compares identity,
				// and any other call returns null.
				String[] answers = {"getBucketName", "media", "getDownloadId", id.group(1), "getFileType", "jpg", "getFileName", "got"};
				int i = Arrays.asList(answers).indexOf(m.getName());
				saved[0] = m.getName().equals("downloadComplete") ? (String) a[0] : saved[0];
				return m.getName().equals("equals") ? (Object) Boolean.valueOf(proxy == a[0]) : i >= 0 ? answers[i + 1] : null;
			}
		});
		Method start = loader.getDeclaredMethod("download", content);
		start.setAccessible(true);
		start.invoke(cl, download);
		// Waits up to 10 s for downloadComplete.
		for (int i = 0; i < 100 && saved[0] == null; i++) {
			Thread.sleep(100);
		}
		// SAME is printed only when the saved file's bytes equal the prepared data exactly.
		if (saved[0] != null && Arrays.equals(data, MediaContentHelper.getFileData(saved[0]))) {
			System.out.println("SAME");
		}
	}

	/** A user of the stand-in server, registered and activated with the code of its SMS. */
	static void register(String dir, String udid, String number) throws Exception {
		get("https://register.api.jalreren.com/1/register?udid=" + udid + "&phone_number=" + number + "&country_idd_code=1");
		// The code is every digit of the SMS file the server wrote for the number with country
		// code 1 in front.
		String sms = new String(Files.readAllBytes(new File(dir, "sms-1" + number + ".txt").toPath()), "UTF-8");
		get("https://register.api.jalreren.com/1/activate?udid=" + udid + "&activation_code=" + sms.replaceAll("\\D", ""));
	}

	static String get(String url) throws Exception {
		// This runs in the child JVM, so its proxy, hosts-file and trust-store properties send the
		// request to the StubServer.
		return new String(bytes(url), "UTF-8");
	}

	static byte[] bytes(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Reads one byte at a time until end of stream.
		for (int n; (n = in.read()) >= 0;) {
			b.write(n);
		}
		in.close();
		return b.toByteArray();
	}
}
