/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.nokia.lwuit;

/** The text being edited in a field, as handed to the field's inputAction callback. */
public abstract class TextEditorProvider {
	public abstract String getContent();

	/** Removes length characters starting at position. */
	public abstract void delete(int position, int length);
}
