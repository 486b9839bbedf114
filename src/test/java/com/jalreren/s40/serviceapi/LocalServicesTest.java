package com.jalreren.s40.serviceapi;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The app's service clients, made as the app makes them (ServiceApiProvider), get their answers from
 * the phone's local services over localmsg://.
 */
public class LocalServicesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearSettings() {
        System.clearProperty("stub.fs.root");
        System.clearProperty("stub.sms");
    }

    @Test(timeout = 20000)
    public void resizeImageAnswersASmallerRealImage() throws Exception {
        System.setProperty("stub.fs.root", tmp.getRoot().getAbsolutePath());
        File photo = new File(tmp.newFolder("C:", "Data", "Images"), "photo.jpg");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpeg", photo);

        String path = ServiceApiProvider.getImageScalingServiceAPI().resizeImage("file:///C:/Data/Images/photo.jpg", 100, 100, 85);

        BufferedImage scaled = ImageIO.read(new File(tmp.getRoot(), path));
        assertEquals(100, scaled.getWidth());
        assertEquals(75, scaled.getHeight());
    }

    @Test(timeout = 20000)
    public void deliveredSmsReachesTheSubscriber() throws Exception {
        System.setProperty("stub.sms", "Your activation code is 1234");
        final String[] received = new String[1];
        MessagingServiceAPI api = ServiceApiProvider.getMessagingServiceAPI();
        api.setMessageListener(new MessagingServiceAPI.MessageListener() {
            public void onMessageReceived(String message) {
                synchronized (received) {
                    received[0] = message;
                    received.notifyAll();
                }
            }
        });
        try {
            synchronized (received) {
                while (received[0] == null) {
                    received.wait();
                }
            }
            assertEquals("Your activation code is 1234", received[0]);
        } finally {
            api.stop();
        }
    }
}
