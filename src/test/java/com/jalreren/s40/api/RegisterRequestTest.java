package com.jalreren.s40.api;

import static org.junit.Assert.assertTrue;

import com.jalreren.s40.viberapi.DeviceKey;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.app.Headless;

import stubserver.StubServer;

/**
 * The 001 part's register and activate requests (ViberApiImpl on HttpRequest) go to the stand-in
 * server through the JVM's proxy: the server registers the number the request names and "sends"
 * its code, and the device key of the activate reply is kept. The calls run in the headless
 * emulator of a JVM of their own (the app keeps singletons).
 */
public class RegisterRequestTest {

	@Test
	public void registerThenActivateKeepsTheDeviceKey() throws Exception {
		File dir = Files.createTempDirectory("register").toFile();
		StubServer server = new StubServer(0, new File(dir, "state"), new File(dir, "sms-%s.txt").getPath());
		try {
			String port = String.valueOf(server.getPort());
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			File out = new File(dir, "out.txt");
			ProcessBuilder pb = new ProcessBuilder(java, "-Duser.home=" + dir, "-Djava.awt.headless=true",
					"-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + port,
					"-Dhttps.proxyHost=127.0.0.1", "-Dhttps.proxyPort=" + port,
					"-Djavax.net.ssl.trustStore=" + server.getTrustStore(), "-Djavax.net.ssl.trustStorePassword=changeit",
					"-Djdk.net.hosts.file=" + new File(dir, "state/hosts"), "-Dcom.nokia.mid.imei=356938035643809",
					"-Dcom.nokia.network.access=wlan",
					"-cp", System.getProperty("java.class.path"), RegisterRequestTest.class.getName(),
					new File(dir, "sms-447700900001.txt").getPath());
			pb.redirectErrorStream(true);
			pb.redirectOutput(out);
			Process p = pb.start();
			if (!p.waitFor(120, TimeUnit.SECONDS)) {
				p.destroyForcibly();
			}
			String log = new String(Files.readAllBytes(out.toPath()), "UTF-8");
			assertTrue(log, Pattern.compile("^KEY [0-9a-f]{32}$", Pattern.MULTILINE).matcher(log).find());
		} finally {
			server.stop();
		}
	}

	static String smsFile;

	/** In the new JVM: the emulator starts the MIDlet below, which makes the calls. */
	public static void main(String[] args) throws Exception {
		smsFile = args[0];
		Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", Client.class.getName()});
	}

	public static class Client extends MIDlet {
		protected void startApp() {
			new Thread() {
				public void run() {
					String result;
					try {
						ViberApiImpl api = ViberApiImpl.getInstance();
						api.activateAccount("44", "GB", "07700900001", "0");
						Matcher code = Pattern.compile("\\d{4}").matcher(
								new String(Files.readAllBytes(new File(smsFile).toPath()), "UTF-8"));
						code.find();
						api.activate(code.group());
						result = "KEY " + DeviceKey.getInstance().getDeviceKey();
					} catch (Throwable t) {
						t.printStackTrace();
						result = "FAILED " + t;
					}
					System.out.println(result);
					System.exit(0);
				}
			}.start();
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}
}
