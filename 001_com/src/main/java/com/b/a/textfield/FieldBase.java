package com.b.a.textfield;

import com.ui.listeners.Event;
import com.ui.screen.Dimension;
import com.ui.screen.EventDispatcher;
import com.ui.screen.MidletState;
import com.ui.screen.ScreenManager;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A text area: the text is wrapped over as many lines as it needs (at least the given rows).
 * When editable, activating it opens a full screen lcdui TextBox; OK stores the text and notifies,
 * Back keeps the old text. Text listeners hear of every change.
 */
public class FieldBase extends BaseWidget implements CommandListener {

   /** Set while focus must not open the editor; released by releaseFocus. */
   public boolean suppressFocus = false;

   /** The full screen editor, made on first use. */
   public TextBox textBox = null;

   /** When set, the field grows to as many lines as its text needs; else it keeps its rows. */
   public boolean autoResize = true;

   private final int rows;
   private int maxSize;
   private int constraints = TextField.ANY;
   private boolean editable = true;
   private boolean wordWrap = true;
   private boolean caretVisible = true;
   private final EventDispatcher textListeners = new EventDispatcher();
   private Command okCommand = null;
   private Command backCommand = null;

   public FieldBase() {
      this(1, 256);
   }

   /**
    * @param rows lines the field is at least high
    * @param maxSize longest text the editor takes
    */
   public FieldBase(final int rows, final int maxSize) {
      super("");
      // Rows and maxSize are kept at 1 or more. A rows of 0 still gives a one-line field, and the
      // editor is never asked for a capacity below 1.
      this.rows = Math.max(1, rows);
      this.maxSize = Math.max(1, maxSize);
   }

   public final void setEditable(final boolean editable) {
      this.editable = editable;
   }

   public final boolean isEditable() {
      return editable;
   }

   /**
    * True breaks lines between words, false anywhere in a word.
    */
   public final void setWrap(final boolean wrap) {
      this.wordWrap = wrap;
      // Dropping the cached layout makes the next layout measure again, since a new wrap mode can
      // change how many lines the text takes.
      cachedLayout = null;
   }

   /**
    * Whether the caret is drawn at the end of the text while the field is focused and editable.
    */
   public final void clearNoCaret(final boolean show) {
      this.caretVisible = show;
   }

   public final void releaseFocus() {
      suppressFocus = false;
   }

   public int getConstraints() {
      return constraints;
   }

   public void setConstraints(final int constraints) {
      this.constraints = constraints;
   }

   public void setMaxSize(final int maxSize) {
      this.maxSize = Math.max(1, maxSize);
   }

   final int getMaxSize() {
      return maxSize;
   }

   /** Adds a listener told of every change of the text. */
   public final void addListener(final Event listener) {
      textListeners.addListener(listener);
   }

   /**
    * Turns editing on (opens the editor) or off (closes it).
    */
   public final void setActive(final boolean active) {
      if (active) {
         startEditing();
      } else {
         closeTextBox();
      }
   }

   /**
    * Opens the full screen editor with the current text, if the field is editable.
    */
   public void startEditing() {
      if (!editable) {
         return;
      }
      // The editor and its two commands are made together once and then reused. commandAction
      // compares commands by identity, so they must be these same instances.
      if (textBox == null) {
         textBox = new TextBox("", "", maxSize, constraints);
         okCommand = new Command("OK", Command.OK, 1);
         backCommand = new Command("Back", Command.BACK, 1);
         textBox.addCommand(okCommand);
         textBox.addCommand(backCommand);
         textBox.setCommandListener(this);
      }
      // Size and constraints are applied again on every open because the setters may have changed
      // them since the editor was made.
      textBox.setMaxSize(maxSize);
      textBox.setConstraints(constraints);
      textBox.setString(text == null ? "" : text);
      // With no midlet registered, the editor's text is prepared but nothing is shown.
      if (MidletState.getMidlet() != null) {
         Display.getDisplay(MidletState.getMidlet()).setCurrent(textBox);
      }
   }

   public void commandAction(final Command c, final Displayable d) {
      // Only OK stores the text. Back, or any other command, just closes and keeps the old text.
      if (c == okCommand) {
         setTextAndNotify(textBox.getString());
      }
      closeTextBox();
   }

   /**
    * Leaves the editor: the field's screen is shown again and the editor hook runs.
    */
   public void closeTextBox() {
      final ScreenCanvas s = getScreen();
      // The field's screen is shown again only if the editor is on display. The hook below runs on
      // every call, even when no editor was opened.
      if (textBox != null && textBox.isShown() && s != null) {
         ScreenManager.showScreen(s);
      }
      showEditor();
   }

   /**
    * Hook run when editing ends and the field's screen is back.
    */
   protected void showEditor() {
   }

   /**
    * Stores the text the user confirmed and tells the text listeners.
    */
   public void setTextAndNotify(final String text) {
      setText(text);
      notifyChanged(text);
   }

   /**
    * Tells the text listeners that the text changed: its length and the caret position.
    */
   public void notifyChanged(final String text) {
      final int length = text == null ? 0 : text.length();
      // The caret is reported at the end of the text. For example, "abc" fires (3, 3).
      textListeners.fireIntPair(length, getCaretPosition());
   }

   public int getCaretPosition() {
      return text == null ? 0 : text.length();
   }

   public void pointerReleased(final int x, final int y) {
      if (focused && !suppressFocus) {
         startEditing();
      }
   }

   public void keyPressed(final int keyCode) {
      final ScreenCanvas s = getScreen();
      // Only the FIRE game action opens the editor. A field on no screen has no key mapping, so it
      // ignores keys.
      if (s != null && s.getGameAction(keyCode) == Canvas.FIRE && !suppressFocus) {
         startEditing();
      }
   }

   /**
    * Splits the text into lines no wider than the given width.
    */
   final Vector wrap(final String t, final Font f, final int width) {
      // Null or empty text gives no lines at all, so the preferred height falls back to rows.
      final Vector lines = new Vector();
      if (t == null || t.length() == 0) {
         return lines;
      }
      int start = 0;
      while (start < t.length()) {
         int end = start;
         int lastSpace = -1;
         // A line grows while the next character still fits. The first character is always taken,
         // so a glyph wider than the width gets a line of its own instead of looping forever.
         while (end < t.length() && t.charAt(end) != '\n'
               && (end == start || f.substringWidth(t, start, end - start + 1) <= width)) {
            if (t.charAt(end) == ' ') {
               lastSpace = end;
            }
            end++;
         }
         // When the line stopped on width, it breaks just after the last space. For example, if
         // "ab c" fits but "ab cd" does not, the line is "ab" and the next line starts at "c". A
         // space at the very start of the line is not a break point.
         if (end < t.length() && t.charAt(end) != '\n' && wordWrap && lastSpace > start) {
            end = lastSpace + 1;
         }
         lines.addElement(t.substring(start, end).trim());
         // A newline ends the line and is consumed. "a\n\nb" gives "a", "", "b", while a trailing
         // newline adds no empty line.
         if (end < t.length() && t.charAt(end) == '\n') {
            end++;
         }
         start = end;
      }
      return lines;
   }

   private int wrapWidth() {
      // Before the first layout the width is 0, so the preferred width is used, or else the screen
      // width.
      int w = getWidth() > 0 ? getWidth() : prefWidthHint();
      return Math.max(1, w - horizontalInsets());
   }

   private int prefWidthHint() {
      return preferredWidth > 0 ? preferredWidth : ScreenManager.getScreenWidth();
   }

   protected Dimension getPreferredSize() {
      final Font f = getStyle().font;
      // For example, with rows 1 and text that wraps to 3 lines, the height is 3 font heights plus
      // the vertical insets.
      final int lines = autoResize ? Math.max(rows, wrap(text, f, wrapWidth()).size()) : rows;
      return new Dimension(prefWidthHint(), lines * f.getHeight() + verticalInsets());
   }

   public void paint(final Graphics g) {
      if (!visible) {
         return;
      }
      paintBackground(g);
      final Style s = getStyle();
      final Font f = s.font;
      final int cx = getX() + s.inset.left + s.padding.left;
      final int cw = getWidth() - horizontalInsets();
      int y = getY() + s.inset.top + s.padding.top;
      final Vector lines = wrap(text, f, wrapWidth());
      final int color = g.getColor();
      g.setColor(s.foregroundColor);
      g.setFont(f);
      int endX = cx;
      for (int i = 0; i < lines.size(); i++) {
         final String line = (String) lines.elementAt(i);
         int x = cx;
         // Room is negative when a line is wider than the content. Alignment is applied only when
         // there is room, so such a line starts at the left.
         final int room = cw - f.stringWidth(line);
         if (s.align == 5 && room > 0) {
            x += room / 2;
         } else if (s.align == 6 && room > 0) {
            x += room;
         }
         g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
         endX = x + f.stringWidth(line);
         // y stays on the last line, so the caret is drawn after the end of the last line.
         if (i < lines.size() - 1) {
            y += f.getHeight();
         }
      }
      // With no text, endX is still the content's left edge, and the caret sits at the top left.
      if (focused && editable && caretVisible) {
         g.drawLine(endX + 1, y, endX + 1, y + f.getHeight() - 1);
      }
      g.setColor(color);
   }
}
