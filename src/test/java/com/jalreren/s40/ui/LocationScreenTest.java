package com.jalreren.s40.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalreren.s40.Viber;
import com.jalreren.s40.util.ViberApplicationManager;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.map.Point;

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
    static final int TILE_COLOR = TileProxy.TILE_COLOR;

    static volatile LocationScreen screen;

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
        TileProxy tiles = new TileProxy();
        try {
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", TestMidlet.class.getName()});

            assertTrue("centre tile requested: " + tiles.tileRequests, tiles.waitForTile(LAT, LON, 15));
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
            assertTrue(tiles.waitForTile(LAT, LON, 16));
            assertEquals(16, map.getZoomLevel());
        } finally {
            tiles.close();
        }
    }
}
