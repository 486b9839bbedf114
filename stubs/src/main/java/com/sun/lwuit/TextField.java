/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

/**
 * A one-line editable text. It edits in place while it has focus; Enter or fire call onEditComplete,
 * escape calls onEditCancel. A native-editor field outside any form opens a full-screen lcdui editor.
 */
public class TextField extends TextArea {
	private final boolean nativeEditor;

	public TextField(boolean useNativeTextEditor) {
		super("", 1, 20);
		nativeEditor = useNativeTextEditor;
		singleLine = true;
	}

	public void setCursorPosition(int position) {
		cursor = Math.max(0, Math.min(getText().length(), position));
		repaint();
	}

	/** Gives the field the focus of its form so typing goes into it. */
	public void ensureTextEditorIsFocused() {
		Form f = getComponentForm();
		if (f != null && f.getFocused() != this) {
			f.setFocused(this);
		}
	}

	public void pointerReleased(int x, int y) {
		ensureTextEditorIsFocused();
	}

	protected void fireClicked() {
		if (nativeEditor && getComponentForm() == null) {
			openNativeEditor();
		} else {
			ensureTextEditorIsFocused();
		}
	}

	/** A native-editor field that is in no form edits in the phone's full-screen editor: OK completes. */
	private void openNativeEditor() {
		final javax.microedition.lcdui.TextBox box = new javax.microedition.lcdui.TextBox("", getText(), maxSize, 0);
		final javax.microedition.lcdui.Command ok = new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 1);
		box.addCommand(ok);
		box.addCommand(new javax.microedition.lcdui.Command("Cancel", javax.microedition.lcdui.Command.CANCEL, 1));
		box.setCommandListener(new javax.microedition.lcdui.CommandListener() {
			public void commandAction(final javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable d) {
				Display.getInstance().showNative(null);
				Display.getInstance().callSerially(new Runnable() {
					public void run() {
						setText(box.getString());
						editDone(c == ok);
					}
				});
			}
		});
		Display.getInstance().showNative(box);
	}

	/** The user finished editing with the given text. */
	public void onEditComplete(String text) {
	}

	/** The user left the editor without finishing. */
	public void onEditCancel(String text) {
	}

	void editDone(boolean complete) {
		if (complete) {
			onEditComplete(getText());
		} else {
			onEditCancel(getText());
		}
	}
}
