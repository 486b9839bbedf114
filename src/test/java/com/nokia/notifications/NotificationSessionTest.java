package com.nokia.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalreren.s40.Viber;
import com.jalreren.s40.viberapi.PushMessagesProcessor;
import com.jalreren.s40.viberapi.PushNotificationRegistrator;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The app's push registration against the notifications enabler stand-in, as the app manager drives it at
 * start (PushNotificationRegistrator: installer check, session, register; online -> NID), then one
 * notification posted to that NID: its quote-delimited payload is parsed by PushMessagesProcessor into the
 * sender whose conversation the start opens.
 */
public class NotificationSessionTest {
    /** The app's MIDlet in the emulator, without the app's screens. */
    public static class Host extends Viber {
        static volatile Host started;

        protected void startApp() {
            started = this;
        }
    }

    private volatile String nid;
    private volatile boolean posted;

    @Test(timeout = 30000)
    public void nidAndPostedNotificationArrive() throws Exception {
        // the suite descriptor names the MIDlet, as the app's JAD does; the enabler registers it by that entry
        File jad = File.createTempFile("host", ".jad");
        Files.write(jad.toPath(), ("MIDlet-1: App,," + Host.class.getName() + "\nMIDlet-Name: App\nMIDlet-Vendor: Tester\n"
                + "MIDlet-Version: 1.0.0\n").getBytes("UTF-8"));
        Host.started = null;
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad.getPath(), Host.class.getName()});
        PushNotificationRegistrator registrator = new PushNotificationRegistrator() {
            public void messageReceived(NotificationMessage message) {
                super.messageReceived(message);
                posted = true;
            }
        };
        try {
            while (Host.started == null) {
                Thread.sleep(50);
            }
            registrator.setPushNotifListener(new PushNotificationRegistrator.IPushNotificationListener() {
                public void onNIDReceived(String id) {
                    nid = id;
                }

                public void onError(int errorCode) {
                }

                public void onInstallError(int errorCode) {
                }
            });
            registrator.init();
            registrator.register();
            while (nid == null) {
                Thread.sleep(50);
            }
            assertTrue(nid, nid.startsWith("127.0.0.1:"));

            Socket post = new Socket("127.0.0.1", Integer.parseInt(nid.substring(nid.indexOf(':') + 1)));
            OutputStream out = post.getOutputStream();
            out.write("{'message_token':'5','origin_phone_number':'+15550001'}\n".getBytes("UTF-8"));
            out.close();
            post.close();
            while (!posted) {
                Thread.sleep(50);
            }
            PushMessagesProcessor processor = PushMessagesProcessor.getInstance();
            while (processor.isStarted()) {
                Thread.sleep(50);
            }
            PushMessagesProcessor.PushIDs[] ids = processor.getPushedIDs();
            assertEquals(1, ids.length);
            assertEquals("+15550001", ids[0].id);
            assertEquals(0, ids[0].groupType);
        } finally {
            registrator.unregister();
            Host.started.notifyDestroyed();
        }
    }
}
