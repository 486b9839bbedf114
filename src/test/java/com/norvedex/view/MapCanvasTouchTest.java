package com.norvedex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvedex.geo.LatLng;
import com.norvedex.geo.SessionStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * Opens the older map library's canvas (the one the 001 location screen extends) in the headless
 * emulator, with the credentials set on SessionStore the way that screen sets them, and checks that
 * the tiles around the coordinate are requested from a tile server on loopback (through the JVM's
 * http proxy setting) and that a double tap on the touch screen zooms the map in one level.
 */
public class MapCanvasTouchTest {
    static final double LAT = 52.5163;
    static final double LON = 13.3777;

    static volatile MapCanvas canvas;
    static final Vector tileRequests = new Vector();

    public static class MapMIDlet extends MIDlet {
        protected void startApp() {
            SessionStore.getInstance().setRegion("testApp");
            SessionStore.getInstance().setToken("testToken");
            Display display = Display.getDisplay(this);
            MapCanvas map = new MapCanvas(display) {
                public void logError(String key, Throwable exception, boolean internal) {
                }
            };
            map.map.addMarker(new MapMarker(new LatLng(LAT, LON, 0), 15));
            canvas = map;
            display.setCurrent(map);
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    @Test
    public void mapLoadsTilesAndDoubleTapZoomsIn() throws Exception {
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread serverThread = new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        try {
                            serve(socket);
                        } catch (Exception e) {
                            socket.close();
                        }
                    }
                } catch (Exception e) {
                    // server closed
                }
            }
        };
        serverThread.setDaemon(true);
        serverThread.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        try {
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", MapMIDlet.class.getName()});
            assertTrue("centre tile requested: " + tileRequests, waitForTile(15));

            // two quick taps on the centre: the map zooms in one level about it
            int x = canvas.map.getWidth() / 2;
            int y = canvas.map.getHeight() / 2;
            for (int i = 0; i < 2; i++) {
                canvas.pointerPressed(x, y);
                Thread.sleep(50);
                canvas.pointerReleased(x, y);
                Thread.sleep(50);
            }
            assertTrue("zoom 16 tile requested: " + tileRequests, waitForTile(16));
            assertEquals(16, canvas.map.getMaxZoom());
        } finally {
            if (canvas != null) {
                canvas.map.shutdown();
            }
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.close();
        }
    }

    /** Waits for the request of the tile that holds the coordinate (slippy-map numbering). */
    private static boolean waitForTile(int zoom) throws InterruptedException {
        double lat = Math.toRadians(LAT);
        int x = (int) Math.floor((LON + 180) / 360 * (1 << zoom));
        int y = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * (1 << zoom));
        String part = "/" + zoom + "/" + x + "/" + y + "/";
        for (int i = 0; i < 400; i++) {
            if (tileRequests.toString().indexOf(part) >= 0) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Answers one proxy request: the scheme catalog, the copyrights, or a blank tile. */
    static void serve(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        String url = readLine(in).split(" ")[1];
        while (readLine(in).length() > 0) {
            // headers
        }
        byte[] body = new byte[0];
        if (url.indexOf("/maptiler/v2/info") >= 0) {
            body = "{\"response\":{\"schemes\":{\"scheme\":[{\"id\":\"normal.day\"}]}}}".getBytes("UTF-8");
        } else if (url.indexOf("/maptiler/v2/copyright/") >= 0) {
            body = "{\"normal\":[{\"label\":\"Test map data\",\"minLevel\":0,\"maxLevel\":20}]}".getBytes("UTF-8");
        } else if (url.indexOf("/maptile/newest/normal.day/") >= 0) {
            tileRequests.addElement(url);
            String[] parts = url.split("/");
            int size = Integer.parseInt(parts[parts.length - 2]);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
            body = png.toByteArray();
        }
        OutputStream out = socket.getOutputStream();
        out.write(((body.length > 0 ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(body);
        socket.close();
    }

    static String readLine(InputStream in) throws Exception {
        StringBuffer line = new StringBuffer();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
