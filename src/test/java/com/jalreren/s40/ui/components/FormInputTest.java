package com.jalreren.s40.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.lwuit.Command;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.TextField;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * A form built from the app's components (a ColoredLabel caption, a Separator) with a text field
 * and a command, run in MicroEmulator's headless mode: keys typed through the emulator reach the
 * field, and the left soft key runs the command with the typed text.
 */
public class FormInputTest {
	static volatile TestMidlet midlet;
	static volatile TextField field;
	static volatile Command save;
	static volatile ActionEvent fired;
	static volatile String savedText;

	public static class TestMidlet extends MIDlet {
		protected void startApp() {
			Display.init(this);
			Form form = new Form();
			form.setNativeTitle("Details");
			form.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
			form.addComponent(new ColoredLabel("Your name", 0x800080));
			form.addComponent(new Separator());
			field = new TextField(false);
			form.addComponent(field);
			save = new Command("Save", 4, 1);
			form.addCommand(save);
			form.addCommandListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					savedText = field.getText();
					fired = evt;
				}
			});
			form.show();
			midlet = this;
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@Test
	public void typedTextReachesFieldAndSoftKeyRunsCommand() throws Exception {
		// Headless emulator; the MIDlet class comes from the test's own class path.
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", TestMidlet.class.getName()});
		for (int i = 0; i < 100 && (midlet == null || !field.hasFocus()); i++) {
			Thread.sleep(50);
		}
		DisplayAccess keys = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		int[] codes = {'h', 'i', -6};
		for (int i = 0; i < codes.length; i++) {
			keys.keyPressed(codes[i]);
			keys.keyReleased(codes[i]);
		}
		for (int i = 0; i < 100 && fired == null; i++) {
			Thread.sleep(50);
		}
		assertEquals("hi", savedText);
		assertSame(save, fired.getCommand());
		assertEquals(-6, fired.getKeyEvent());
	}
}
