package com.nokia.maps.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoCoordinate;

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
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * Opens a map canvas on a coordinate in the headless emulator, the way the location screen does
 * (a marker, state at zoom 15; the screen itself needs the app's screens and resources), and checks
 * the map's centre, that the engine's tile requests reach a tile server on loopback (through the
 * JVM's http proxy setting), that the tiles are drawn and that the zoom key moves the map a level in.
 */
public class MapCanvasTilesTest {
    static final double LAT = 52.5163;
    static final double LON = 13.3777;
    static final int TILE_COLOR = 0x3366CC;

    static volatile MapCanvas canvas;
    static final Vector tileRequests = new Vector();

    public static class MapMIDlet extends MIDlet {
        protected void startApp() {
            ApplicationContext.getInstance().setAppID("testApp");
            ApplicationContext.getInstance().setToken("testToken");
            Display display = Display.getDisplay(this);
            MapCanvas map = new MapCanvas(display) {
                public void onMapUpdateError(String message, Throwable t, boolean retryPossible) {
                }

                public void onMapContentComplete() {
                }
            };
            canvas = map;
            GeoCoordinate coordinate = new GeoCoordinate(LAT, LON, 0);
            map.getMapDisplay().addMapObject(map.getMapFactory().createMapMarker(coordinate, Image.createImage(9, 9)));
            map.getMapDisplay().setState(new MapDisplayState(coordinate, 15));
            display.setCurrent(map);
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    @Test
    public void mapOpensAtCoordinateAndLoadsTilesFromServer() throws Exception {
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
            // the system class loader lets this test see the canvas the MIDlet builds
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", MapMIDlet.class.getName()});

            assertTrue("centre tile requested: " + tileRequests, waitForTile(15));
            MapDisplay map = canvas.getMapDisplay();
            assertEquals(LAT, map.getCenter().getLatitude(), 1e-9);
            assertEquals(LON, map.getCenter().getLongitude(), 1e-9);
            Point centre = map.geoToPixel(new GeoCoordinate(LAT, LON, 0));
            assertEquals(map.getWidth() / 2, centre.getX(), 1);
            assertEquals(map.getHeight() / 2, centre.getY(), 1);

            // the served tiles are drawn
            Image screen = Image.createImage(map.getWidth(), map.getHeight());
            int[] pixel = new int[1];
            for (int i = 0; i < 100 && (pixel[0] & 0xFFFFFF) != TILE_COLOR; i++) {
                Thread.sleep(100);
                canvas.paint(screen.getGraphics());
                screen.getRGB(pixel, 0, 1, map.getWidth() - 3, map.getHeight() * 3 / 4, 1, 1);
            }
            assertEquals(TILE_COLOR, pixel[0] & 0xFFFFFF);

            // '*' zooms in one level, and the tiles of that level are requested
            canvas.keyPressed(Canvas.KEY_STAR);
            canvas.keyReleased(Canvas.KEY_STAR);
            assertEquals(16, map.getZoomLevel());
            assertTrue(waitForTile(16));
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
