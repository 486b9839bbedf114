package com.norvedex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvedex.geo.LatLng;
import com.norvedex.geo.SessionStore;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import com.jalreren.s40.ui.TileProxy;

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
        TileProxy tiles = new TileProxy();
        try {
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", MapMIDlet.class.getName()});
            assertTrue("centre tile requested: " + tiles.tileRequests, tiles.waitForTile(LAT, LON, 15));

            // two quick taps on the centre: the map zooms in one level about it
            int x = canvas.map.getWidth() / 2;
            int y = canvas.map.getHeight() / 2;
            for (int i = 0; i < 2; i++) {
                canvas.pointerPressed(x, y);
                Thread.sleep(50);
                canvas.pointerReleased(x, y);
                Thread.sleep(50);
            }
            assertTrue("zoom 16 tile requested: " + tiles.tileRequests, tiles.waitForTile(LAT, LON, 16));
            assertEquals(16, canvas.map.getMaxZoom());
        } finally {
            if (canvas != null) {
                canvas.map.shutdown();
            }
            tiles.close();
        }
    }
}
