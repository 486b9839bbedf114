package com.jalreren.s40.ui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * A tile server on loopback for the map tests, reached through the JVM's http proxy setting as the app
 * reaches the stand-in server: it answers the scheme catalog, the copyrights, and single-colour tiles,
 * and records each tile request.
 */
public class TileProxy {
    public static final int TILE_COLOR = 0x3366CC;

    public final Vector tileRequests = new Vector();
    private final ServerSocket server;

    public TileProxy() throws Exception {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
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
    }

    public void close() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.close();
    }

    /** Waits for the request of the tile that holds the coordinate (slippy-map numbering). */
    public boolean waitForTile(double latitude, double longitude, int zoom) throws InterruptedException {
        double lat = Math.toRadians(latitude);
        int x = (int) Math.floor((longitude + 180) / 360 * (1 << zoom));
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
    private void serve(Socket socket) throws Exception {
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

    private static String readLine(InputStream in) throws Exception {
        StringBuffer line = new StringBuffer();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
