/*
 * Stand-in for the phone's com.nokia.mid.ui.TextEditorListener (Nokia UI API): told of the user's
 * edits in a TextEditor; actions is a set of bits (1 content changed, 4 caret moved, ...).
 */
package com.nokia.mid.ui;

public interface TextEditorListener {
	void inputAction(TextEditor textEditor, int actions);
}
