package com.jalreren.s40.bubble;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.InputMethodImpl;

import com.nokia.mid.ui.CategoryBar;

/**
 * A tap on the category bar's second icon, given to MicroEmulator's input method like a mouse
 * click, reaches the index listener behind the app's CategoryBarListener2.
 */
public class CategoryBarSelectTest {

	/** Host for lcdui in the test JVM: shows an empty canvas. */
	public static class Host extends MIDlet {
		static volatile Display display;

		protected void startApp() {
			Display d = Display.getDisplay(this);
			d.setCurrent(new Canvas() {
				protected void paint(Graphics g) {
				}
			});
			display = d;
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@Test
	public void tapOnSecondIconSelectsIndexOne() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", Host.class.getName() });
		for (int i = 0; i < 100 && (Host.display == null || Host.display.getCurrent() == null); i++) {
			Thread.sleep(50);
		}
		Image[] icons = { Image.createImage(24, 24), Image.createImage(24, 24) };
		CategoryBar bar = new CategoryBar(icons, icons, new String[] { "1", "2" });
		final int[] selected = { -1 };
		CategoryBarListener2 listener = new CategoryBarListener2();
		listener.setSelectionListener(new IndexSelectListener() {
			public void onIndexSelected(int i) {
				synchronized (selected) {
					selected[0] = i;
					selected.notifyAll();
				}
			}
		});
		bar.setElementListener(listener);
		bar.setVisibility(true);

		try {
			Displayable screen = Host.display.getCurrent();
			int x = screen.getWidth() * 3 / 4, y = screen.getHeight() - 4;
			InputMethodImpl input = (InputMethodImpl) DeviceFactory.getDevice().getInputMethod();
			input.pointerPressed(x, y);
			input.pointerReleased(x, y);
			synchronized (selected) {
				if (selected[0] == -1) {
					selected.wait(5000);
				}
			}
			assertEquals(1, selected[0]);
			assertEquals(1, bar.getSelectedIndex());
		} finally {
			bar.setVisibility(false);
		}
	}
}
