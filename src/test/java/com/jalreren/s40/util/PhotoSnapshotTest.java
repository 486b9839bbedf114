package com.jalreren.s40.util;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** A camera snapshot (the camera stand-in's sample image) through the app's photo code comes out as a JPEG. */
public class PhotoSnapshotTest {

	private static boolean ownDevice;

	/** MicroEmulator's lcdui images need its device: the one an emulator started before left, or one made here. */
	@BeforeClass
	public static void device() {
		if (DeviceFactory.getDevice() != null) {
			return;
		}
		ownDevice = true;
		J2SEDevice device = new J2SEDevice();
		device.init(new EmulatorContext() {
			private final DeviceDisplay display = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();
			private final InputMethod input = new J2SEInputMethod();

			public DisplayComponent getDisplayComponent() {
				return null;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return display;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				return PhotoSnapshotTest.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		});
		DeviceFactory.setDevice(device);
	}

	/** An emulator started later makes its own device only where none is set. */
	@AfterClass
	public static void noDevice() throws Exception {
		if (ownDevice) {
			Field device = DeviceFactory.class.getDeclaredField("device");
			device.setAccessible(true);
			device.set(null, null);
		}
	}

	@Test
	public void cameraSnapshotBecomesADecodableJpeg() throws Exception {
		System.clearProperty("stubs.camera");
		Player camera = Manager.createPlayer("capture://image");
		camera.realize();
		VideoControl video = (VideoControl) camera.getControl("VideoControl");
		// the sample snapshot is 320x240; the app's resize (as for a cropped user photo) encodes it
		byte[] photo = MediaContentHelper.resizeImage(video.getSnapshot(null), 160, 85);
		camera.close();

		assertEquals(0xFFD8, ((photo[0] & 0xFF) << 8) | (photo[1] & 0xFF));
		BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(photo));
		assertEquals(160, decoded.getWidth());
		assertEquals(120, decoded.getHeight());
	}
}
