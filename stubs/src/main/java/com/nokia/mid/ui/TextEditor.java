/*
 * Stand-in for the phone's com.nokia.mid.ui.TextEditor (Nokia UI API): the system's text input box
 * on a Canvas. It holds its text and caret and is drawn over its Canvas as a one-line box while
 * visible (CanvasItem). A tap on it gives it focus; while focused it takes the typed keys: the
 * characters its constraints allow, backspace, and left/right on the arrow keys. Each such edit is
 * told to the TextEditorListener on the lcdui thread (1 | 4: content changed and caret moved, or 4:
 * caret moved). Changes through the methods here are not told, as on the phone.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class TextEditor extends CanvasItem {

	private static final int CONTENT_CHANGE = 1;
	private static final int CARET_MOVE = 4;

	private final StringBuffer text = new StringBuffer();
	private int caret;
	private int maxSize;
	private int constraints;
	private boolean focus;
	private static TextEditor focused;
	private TextEditorListener listener;
	private final OverlayDisplay.Layer layer = new OverlayDisplay.Layer() {
		public void paint(Graphics g, Displayable current, int w, int h) {
			if (shown(current)) {
				paintBox(g);
			}
		}

		public boolean pointer(int type, int px, int py, Displayable current, int w, int h) {
			if (type == OverlayDisplay.PRESSED && shown(current) && px >= x && px < x + width && py >= y
					&& py < y + height) {
				setFocus(true);
			}
			return false;
		}

		public boolean key(int type, int keyCode, Displayable current) {
			return focus && shown(current) && typed(keyCode, current);
		}
	};

	private TextEditor(String content, int maxSize, int constraints, int width, int height) {
		this.maxSize = maxSize;
		this.constraints = constraints;
		this.width = width;
		this.height = height;
		setContent(content);
	}

	public static TextEditor createTextEditor(String content, int maxSize, int constraints, int width, int height) {
		return new TextEditor(content, maxSize, constraints, width, height);
	}

	OverlayDisplay.Layer layer() {
		return layer;
	}

	public void setTextEditorListener(TextEditorListener listener) {
		this.listener = listener;
	}

	public String getContent() {
		return text.toString();
	}

	public void setContent(String content) {
		text.setLength(0);
		insert(content == null ? "" : content, 0);
	}

	/** Puts s in at position; the caret ends up after it. */
	private void insert(String s, int position) {
		text.insert(position, s);
		caret = position + s.length();
		OverlayDisplay.repaintScreen();
	}

	public void delete(int offset, int length) {
		text.delete(offset, offset + length);
		if (caret > offset) {
			caret = Math.max(offset, caret - length);
		}
		OverlayDisplay.repaintScreen();
	}

	public int getCaretPosition() {
		return caret;
	}

	public void setCaret(int index) {
		caret = index;
		OverlayDisplay.repaintScreen();
	}

	public int setMaxSize(int maxSize) {
		// The size is taken as asked and the content is not cut to it; the phone truncates content
		// longer than the new size and answers the size it assigned, which may be smaller.
		this.maxSize = maxSize;
		return maxSize;
	}

	public void setConstraints(int constraints) {
		this.constraints = constraints;
	}

	/** As on the phone, one editor has the keys at a time: focusing one takes the focus from the other. */
	public void setFocus(boolean focus) {
		if (focus && focused != null && focused != this) {
			focused.focus = false;
		}
		focused = focus ? this : focused == this ? null : focused;
		this.focus = focus;
		OverlayDisplay.repaintScreen();
	}

	public boolean hasFocus() {
		return focus;
	}

	private boolean allows(char c) {
		boolean digit = c >= '0' && c <= '9';
		switch (constraints & TextField.CONSTRAINT_MASK) {
		case TextField.NUMERIC:
			return digit || c == '-';
		case TextField.DECIMAL:
			return digit || c == '-' || c == '.';
		case TextField.PHONENUMBER:
			return digit || "+*#pw".indexOf(c) >= 0;
		default:
			return true;
		}
	}

	/** A key on the focused editor: true when it was an editing key. */
	private boolean typed(int keyCode, Displayable current) {
		int action = keyCode < 0 && current instanceof Canvas ? ((Canvas) current).getGameAction(keyCode) : 0;
		if (action == Canvas.LEFT || action == Canvas.RIGHT) {
			int to = caret + (action == Canvas.LEFT ? -1 : 1);
			if (to >= 0 && to <= text.length()) {
				setCaret(to);
				tell(CARET_MOVE);
			}
			return true;
		}
		boolean editable = (constraints & TextField.UNEDITABLE) == 0;
		if (keyCode == 8 || keyCode == -8 || keyCode == 127) {
			if (editable && caret > 0) {
				delete(caret - 1, 1);
				tell(CONTENT_CHANGE | CARET_MOVE);
			}
			return true;
		}
		if (keyCode >= 32) {
			if (editable && text.length() < maxSize && allows((char) keyCode)) {
				insert(String.valueOf((char) keyCode), caret);
				tell(CONTENT_CHANGE | CARET_MOVE);
			}
			return true;
		}
		return false;
	}

	private void tell(final int actions) {
		final TextEditorListener l = listener;
		if (l != null) {
			OverlayDisplay.post(new Runnable() {
				public void run() {
					l.inputAction(TextEditor.this, actions);
				}
			});
		}
	}

	private void paintBox(Graphics g) {
		Font f = Font.getDefaultFont();
		String s = text.toString();
		if ((constraints & TextField.PASSWORD) != 0) {
			s = new String(new char[s.length()]).replace('\0', '*');
		}
		// the start of the shown part keeps the caret in the box (the content may change meanwhile on another thread)
		int caret = Math.min(this.caret, s.length());
		int start = 0;
		while (start < caret && f.substringWidth(s, start, caret - start) > width - 8) {
			start++;
		}
		g.setColor(0xffffff);
		g.fillRect(x, y, width, height);
		g.setColor(focus ? 0x0060c0 : 0x808080);
		g.drawRect(x, y, width - 1, height - 1);
		g.clipRect(x + 2, y + 1, width - 4, height - 2);
		int top = y + (height - f.getHeight()) / 2;
		g.setFont(f);
		g.setColor(0x000000);
		g.drawString(s.substring(start), x + 3, top, Graphics.TOP | Graphics.LEFT);
		if (focus) {
			int cx = x + 3 + f.substringWidth(s, start, caret - start);
			g.drawLine(cx, top, cx, top + f.getHeight() - 1);
		}
	}
}
