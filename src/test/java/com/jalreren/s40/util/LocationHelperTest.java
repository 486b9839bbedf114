package com.jalreren.s40.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The position the location stand-in's setting gives reaches the app's location helper. */
public class LocationHelperTest {

	@Test
	public void positionFromTheSettingReachesTheHelper() throws Exception {
		System.setProperty("stubs.location", "52.5200,13.4050");
		final LocationHelper.LocationCoordinates[] fix = new LocationHelper.LocationCoordinates[1];
		LocationHelper helper = LocationHelper.getInstance();
		helper.addListener(new LocationHelper.ILocationListener() {
			public void onLocationObtained(LocationHelper.LocationCoordinates coordinates) {
				synchronized (fix) {
					fix[0] = coordinates;
					fix.notifyAll();
				}
			}

			public void onLocationFailed() {
				synchronized (fix) {
					fix.notifyAll();
				}
			}
		});
		synchronized (fix) {
			helper.getLocationCoordinates();
			fix.wait(10000);
		}
		helper.close();
		System.clearProperty("stubs.location");
		assertNotNull(fix[0]);
		assertEquals(52.52f, fix[0].latitude, 0.0001f);
		assertEquals(13.405f, fix[0].longitude, 0.0001f);
	}
}
