package com.jalreren.s40.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalreren.s40.Viber;
import com.jalreren.s40.util.ViberApplicationManager;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.map.Point;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The location screen opens in the headless emulator on a message's coordinate: the map is centred
 * there, the engine's tile requests reach a tile server on loopback (through the JVM's http proxy
 * setting, as the app reaches the stand-in server), the tiles and the marker are drawn, and the zoom
 * key moves the map a level in.
 */
public class LocationScreenTest {
    static final float LAT = 52.5163f;
    static final float LON = 13.3777f;
    static final int TILE_COLOR = 0x3366CC;

    static volatile LocationScreen screen;
    static final Vector tileRequests = new Vector();

    /** The app's MIDlet, started only as far as the location screen needs (its display and resources). */
    public static class TestMidlet extends Viber {
        protected void startApp() {
            com.sun.lwuit.Display.init(this);
            ViberApplicationManager.getInstance().initStringResources();
            screen = new LocationScreen("Bob", LAT, LON, null);
        }
    }

    @Test
    public void opensOnTheCoordinateWithServedTilesAndMarker() throws Exception {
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
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", TestMidlet.class.getName()});

            assertTrue("centre tile requested: " + tileRequests, waitForTile(15));
            MapDisplay map = screen.getMapDisplay();
            DisplayAccess emulator = MIDletBridge.getMIDletAccess(Viber.getInstance()).getDisplayAccess();
            assertSame(screen, emulator.getCurrent());
            assertEquals(15, map.getZoomLevel());
            assertEquals(LAT, map.getCenter().getLatitude(), 1e-6);
            assertEquals(LON, map.getCenter().getLongitude(), 1e-6);
            Point centre = map.geoToPixel(new GeoCoordinate(LAT, LON, 0));
            assertEquals(map.getWidth() / 2, centre.getX(), 1);
            assertEquals(map.getHeight() / 2, centre.getY(), 1);

            // the served tiles are drawn, and the marker stands just above the centre (anchored at its foot)
            Image shot = Image.createImage(map.getWidth(), map.getHeight());
            int[] tile = new int[1];
            int[] marker = new int[1];
            for (int i = 0; i < 100 && (tile[0] & 0xFFFFFF) != TILE_COLOR; i++) {
                Thread.sleep(100);
                emulator.paint(shot.getGraphics());
                shot.getRGB(tile, 0, 1, map.getWidth() - 3, map.getHeight() * 3 / 4, 1, 1);
                shot.getRGB(marker, 0, 1, map.getWidth() / 2, map.getHeight() / 2 - 8, 1, 1);
            }
            assertEquals(TILE_COLOR, tile[0] & 0xFFFFFF);
            assertTrue(Integer.toHexString(marker[0]), (marker[0] & 0xFFFFFF) != TILE_COLOR);

            // '*' zooms in one level, and the tiles of that level are requested
            emulator.keyPressed(Canvas.KEY_STAR);
            emulator.keyReleased(Canvas.KEY_STAR);
            assertTrue(waitForTile(16));
            assertEquals(16, map.getZoomLevel());
        } finally {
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

    /** Answers one proxy request: the scheme catalog, the copyrights, or a single-colour tile. */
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
            BufferedImage tile = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = tile.getGraphics();
            g.setColor(new java.awt.Color(TILE_COLOR));
            g.fillRect(0, 0, size, size);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(tile, "png", png);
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
