/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

/**
 * A one-line editable text. There is no separate (native) editor here: the field edits in place
 * while it has focus; Enter or fire call onEditComplete, escape calls onEditCancel.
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
		ensureTextEditorIsFocused();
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
