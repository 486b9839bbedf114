package com.b.a.textfield;

import com.nokia.mid.ui.TextEditor;
import com.nokia.mid.ui.TextEditorListener;
import com.ui.listeners.InputListener;
import com.ui.screen.Rect;
import com.ui.screen.ScreenManager;

/**
 * A text field edited in place with the phone's native TextEditor, laid over the field on its
 * canvas. Focus opens the editor (unless suppressed), content changes reach the text listeners.
 */
public class NativeTextField extends FieldBase implements TextEditorListener, InputListener {

   /** The native editor; it is on the canvas only while the field is being edited. */
   public TextEditor editor;

   /** When set, showing the screen again gives the editor the focus back. */
   public boolean autoFocus = true;

   private boolean attached = false;

   public NativeTextField() {
      super(1, 256);
      // The editor starts at 1x1 with the field's default limits. arrange sets its real place once
      // it is attached.
      editor = TextEditor.createTextEditor("", getMaxSize(), getConstraints(), 1, 1);
      editor.setTextEditorListener(this);
      // The native editor covers a fixed area, so the field does not grow with its text.
      autoResize = false;
      addFocusListener(this);
   }

   /** Empties the field and its editor. */
   public final void resetInput() {
      setText("");
   }

   /** Puts the caret after the last character. */
   public final void scrollToBottom() {
      editor.setCaret(editor.getContent().length());
   }

   /**
    * Opens the native editor over the field and gives it the focus.
    */
   public void startEditing() {
      final ScreenCanvas canvas = getScreen();
      if (canvas == null) {
         // The full screen editor checks editable itself. The return below ends the call either
         // way.
         super.startEditing(); // a field on no screen is edited in the full screen editor
      }
      if (!isEditable() || canvas == null) {
         return;
      }
      editor.setParent(canvas);
      // attached must be set before arrange, which does nothing while the editor is detached.
      attached = true;
      arrange(new Rect(getContentX(), getContentY(), getContentWidth(), getContentHeight()), this);
      editor.setVisible(true);
      editor.setFocus(true);
   }

   /**
    * Takes the editor off the canvas; the text stays in the field.
    */
   public final void detachEditor() {
      // Does nothing unless attached, so repeated calls are harmless and the hook runs once for
      // each attach.
      if (attached) {
         editor.setFocus(false);
         editor.setVisible(false);
         editor.setParent(null);
         attached = false;
         showEditor();
      }
   }

   public void closeTextBox() {
      // With no screen of its own, the field returns to the screen that is current.
      if (getScreen() == null && textBox != null && textBox.isShown()) {
         ScreenManager.showScreen(ScreenManager.getCurrentScreen()); // the screen under the full screen editor
      }
      detachEditor();
   }

   /**
    * The screen is shown again, or the field was just focused (its focus listeners are told later):
    * the editor goes over the field, focused if autoFocus is set.
    */
   public final void onShow() {
      if (!attached && focused && !suppressFocus && getScreen() != null) {
         startEditing();
      }
      if (attached && getScreen() != null) {
         editor.setParent(getScreen());
         arrange(new Rect(getContentX(), getContentY(), getContentWidth(), getContentHeight()), this);
         editor.setVisible(true);
         // The editor is shown in any case but takes the keys only if autoFocus is set and the
         // field is focused.
         editor.setFocus(autoFocus && focused);
      }
   }

   /**
    * Places the editor in the given screen area.
    */
   public void arrange(final Rect area, final Component target) {
      if (attached) {
         editor.setPosition(area.x, area.y);
         // Sizes are kept at 1 or more so an area that is not laid out yet still gives the editor
         // a valid size.
         editor.setSize(Math.max(1, area.width), Math.max(1, area.height));
      }
   }

   public void onLaidOut() {
      arrange(new Rect(getContentX(), getContentY(), getContentWidth(), getContentHeight()), this);
   }

   /**
    * Editor events: a content change takes the editor's text and tells the text listeners. A key
    * typed into the editor while its screen has no focused item (a dialog reset the focus and the
    * editor kept the keys) gives the field the screen's focus again, so the screen acts on it.
    */
   public void inputAction(final TextEditor textEditor, final int actions) {
      // Bit 1 of actions is taken as the content change. The text field is set directly and the
      // layout cache cleared by hand.
      if ((actions & 1) != 0) {
         text = textEditor.getContent();
         cachedLayout = null;
         notifyChanged(text);
      }
      final ScreenCanvas canvas = getScreen();
      if (!focused && canvas != null && canvas.getFocusedItem() == null) {
         canvas.setFocusedItem(this);
      }
   }

   public void setText(final String text) {
      super.setText(text);
      // The editor is null while the superclass constructor runs. Equal content is not written
      // back into the editor.
      if (editor != null && !editor.getContent().equals(text == null ? "" : text)) {
         editor.setContent(text == null ? "" : text);
      }
   }

   public void setConstraints(final int constraints) {
      super.setConstraints(constraints);
      if (editor != null) {
         editor.setConstraints(constraints);
      }
   }

   public void setMaxSize(final int maxSize) {
      super.setMaxSize(maxSize);
      if (editor != null) {
         editor.setMaxSize(maxSize);
      }
   }

   public int getCaretPosition() {
      return editor.getCaretPosition();
   }

   /** A position past the text puts the caret at its end. */
   public final void setCaretPosition(final int position) {
      // For example, 10 on "abc" puts the caret at 3.
      editor.setCaret(Math.min(position, editor.getContent().length()));
   }

   /** Focus on the field opens the editor once it is on its screen, unless focus is suppressed. */
   public void onItemFocused(final Component component) {
      if (!suppressFocus && getScreen() != null) {
         startEditing();
      }
   }

   /**
    * The native editor keeps the keys until another editor takes them or the field is detached: a
    * tap on a panel around the field moves the screen's focus to the panel, not away from the editor.
    */
   public void onItemUnfocused(final Component component) {
   }

   public void pointerReleased(final int x, final int y) {
      // A tap while the attached editor already has the keys does not open it again.
      if (focused && !suppressFocus && !(attached && editor.hasFocus())) {
         startEditing();
      }
   }
}
