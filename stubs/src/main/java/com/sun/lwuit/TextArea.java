/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

import com.nokia.lwuit.TextEditorProvider;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;

import java.util.Vector;

/**
 * Text over one or more wrapped lines. While it has focus and is editable, typed characters go in
 * at the cursor, backspace (8) or clear (-8) removes the one before it, left and right move it,
 * and after each change inputAction(editor, 1) is called (4 for a cursor move, 8 and 16 for up
 * and down). Enter or fire ends the edit, escape (27) cancels it (see TextField).
 */
public class TextArea extends Component {
	public static final int DECIMAL = 5;
	public static final int NON_PREDICTIVE = 0x80000;

	private String text;
	private int rows;
	private final int columns;
	private boolean editable = true;
	int maxSize = 124;
	private int constraint;
	boolean singleLine;
	int cursor;

	private final TextEditorProvider editor = new TextEditorProvider() {
		public String getContent() {
			return getText();
		}

		public void delete(int position, int length) {
			String t = getText();
			if (position >= 0 && position < t.length()) {
				int end = Math.min(t.length(), position + length);
				text = t.substring(0, position) + t.substring(end);
				if (cursor > position) {
					cursor = Math.max(position, cursor - (end - position));
				}
				invalidate();
			}
		}
	};

	public TextArea() {
		this("", 1, 20);
	}

	public TextArea(String text) {
		this(text, 1, 20);
	}

	public TextArea(String text, int rows, int columns) {
		this.text = text == null ? "" : text;
		this.rows = rows;
		this.columns = columns;
		cursor = this.text.length();
		setFocusable(true);
		Style s = getUnselectedStyle();
		s.setBgTransparency(255);
		s.setBorder(Border.createLineBorder(1, 0x909090));
		s.setPadding(2, 2, 3, 3);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		cursor = this.text.length();
		invalidate();
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		repaint();
	}

	public int getConstraint() {
		return constraint;
	}

	public void setConstraint(int constraint) {
		this.constraint = constraint;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public void setRows(int rows) {
		this.rows = rows;
		invalidate();
	}

	public void setSingleLineTextArea(boolean singleLine) {
		this.singleLine = singleLine;
		invalidate();
	}

	/** Told of each change the user makes; actions is a bit mask (1 content, 4 caret, 8 up, 16 down). */
	public void inputAction(TextEditorProvider editor, int actions) {
	}

	/** Hook for TextField: the edit was completed (true) or cancelled. */
	void editDone(boolean complete) {
	}

	boolean usesGameAction(int gameAction) {
		return editable && (gameAction == Display.GAME_LEFT || gameAction == Display.GAME_RIGHT || gameAction == Display.GAME_FIRE);
	}

	private boolean accepts(char c) {
		// Only DECIMAL limits what is typed in this stub, and every other constraint accepts any
		// character from code 32 up; LWUIT edits a TextArea through the phone's native editor,
		// which applies the constraint.
		if ((constraint & 0xffff) == DECIMAL) {
			return (c >= '0' && c <= '9') || c == '.' || c == '-';
		}
		return true;
	}

	public void keyPressed(int keyCode) {
		if (!editable) {
			return;
		}
		int game = Display.getInstance().getGameAction(keyCode);
		if (keyCode == 8 || keyCode == -8 || keyCode == 127) {
			if (cursor > 0) {
				text = text.substring(0, cursor - 1) + text.substring(cursor);
				cursor--;
				changed(1);
			}
		} else if (keyCode == 10 || keyCode == 13 || game == Display.GAME_FIRE) {
			editDone(true);
		} else if (keyCode == 27) {
			editDone(false);
		} else if (game == Display.GAME_LEFT || game == Display.GAME_RIGHT) {
			cursor = Math.max(0, Math.min(text.length(), cursor + (game == Display.GAME_LEFT ? -1 : 1)));
			changed(4);
		} else if (game == Display.GAME_UP || game == Display.GAME_DOWN) {
			inputAction(editor, game == Display.GAME_UP ? 8 : 16);
		} else if (keyCode >= 32 && text.length() < maxSize && accepts((char) keyCode)) {
			text = text.substring(0, cursor) + (char) keyCode + text.substring(cursor);
			cursor++;
			changed(1);
		}
	}

	private void changed(int action) {
		invalidate();
		inputAction(editor, action);
	}

	private Vector lines(Font f, int w) {
		Vector v = new Vector();
		if (singleLine) {
			v.addElement(text);
			return v;
		}
		int start = 0;
		while (start <= text.length()) {
			int nl = text.indexOf('\n', start);
			String para = text.substring(start, nl < 0 ? text.length() : nl);
			wrap(para, f, w, v);
			if (nl < 0) {
				break;
			}
			start = nl + 1;
		}
		return v;
	}

	private static void wrap(String para, Font f, int w, Vector out) {
		while (f.stringWidth(para) > w && para.length() > 1) {
			int n = para.length();
			while (n > 1 && f.stringWidth(para.substring(0, n)) > w) {
				n--;
			}
			int sp = para.lastIndexOf(' ', n);
			int cut = sp > 0 ? sp : n;
			out.addElement(para.substring(0, cut));
			para = para.substring(sp > 0 ? sp + 1 : n);
		}
		out.addElement(para);
	}

	protected Dimension calcPreferredSize() {
		Font f = getUnselectedStyle().getFont();
		int dw = Display.getInstance().getDisplayWidth();
		int w = Math.min(dw, Math.max(columns * f.charWidth('x'), singleLine ? 0 : f.stringWidth(text)) + padW());
		int wrapW = (getWidth() > 0 ? getWidth() : w) - padW();
		int n = singleLine ? 1 : Math.max(rows, lines(f, wrapW).size());
		return new Dimension(w, n * f.getHeight() + padH());
	}

	public void paint(Graphics g) {
		Style s = getStyle();
		Font f = s.getFont();
		int ix = getX() + s.getPadding(LEFT);
		int iy = getY() + s.getPadding(TOP);
		int iw = getWidth() - s.getPadding(LEFT) - s.getPadding(RIGHT);
		boolean editing = hasFocus() && editable;
		g.setColor(editable ? s.getFgColor() : Component.blend(s.getFgColor(), 200));
		if (singleLine) {
			int start = 0;
			while (editing && start < cursor && f.stringWidth(text.substring(start, cursor)) > iw - 2) {
				start++;
			}
			String shown = text.substring(start);
			g.drawString(shown, ix, iy);
			if (editing) {
				int cx = ix + f.stringWidth(text.substring(start, cursor));
				g.drawLine(cx, iy, cx, iy + f.getHeight() - 1);
			}
			return;
		}
		Vector v = lines(f, iw);
		for (int i = 0; i < v.size(); i++) {
			String line = (String) v.elementAt(i);
			g.drawString(line, Label.alignX(s, ix, iw, f.stringWidth(line)), iy + i * f.getHeight());
		}
		if (editing) {
			String last = (String) v.elementAt(v.size() - 1);
			int cx = Label.alignX(s, ix, iw, f.stringWidth(last)) + f.stringWidth(last);
			int cy = iy + (v.size() - 1) * f.getHeight();
			g.drawLine(cx, cy, cx, cy + f.getHeight() - 1);
		}
	}
}
