/*
 * Text input field built on the native text editor, adding padding, a width override and numeric
 * clean-up. Constraint bit 0x80000 is OR'ed in at construction and in every setConstraints call,
 * so it stays set. Focus changes go through the superclass first, then post a FocusGainedTask or
 * FocusLostTask to the UI thread. Those tasks call deferred hooks that are empty here and can be
 * overridden. inputAction passes each editor event to the superclass, logs the first matching
 * action flag and copies the editor content back into the field.
 */
package com.jalreren.s40.bubble;

import com.nokia.mid.ui.TextEditor;
import com.ui.screen.ActionEvent;
import com.ui.screen.ScreenManager;
import com.ui.listeners.ActionListener;
import com.b.a.textfield.Component;
import com.b.a.textfield.FieldBase;
import com.b.a.textfield.NativeTextField;
import com.jalreren.s40.util.Logger;

import javax.microedition.lcdui.Command;

public class TextEditField extends NativeTextField implements ActionListener
{
    /**
     * While true, onItemFocused events are ignored.
     */
    public boolean focusLocked = false;
    protected Command[] commands;
    /**
     * Starts at 0, so prefWidth uses the superclass width until setWidthOverride gives a positive
     * value.
     */
    private int widthOverride = 0;

    public final void setWidthOverride(final int widthOverride)
    {
        this.widthOverride = widthOverride;
    }

    /**
     * Only a positive override replaces the width from the superclass; zero and negative values
     * are ignored.
     */
    public final int prefWidth()
    {
        int preferredWidth = super.prefWidth();
        if(widthOverride > 0)
        {
            preferredWidth = widthOverride;
        }
        return preferredWidth;
    }

    public TextEditField()
    {
        this(false);
    }

    public TextEditField(final boolean flag)
    {
        // Normal and selected styles get identical padding.
        getStyle().setPadding(5, 5, 8, 8);
        getSelectedStyle().setPadding(5, 5, 8, 8);
        super.setConstraints(super.getConstraints() | 0x80000);
    }

    public final String getEditorContent()
    {
        // Reads the native editor directly rather than the field's own text.
        String content = super.editor.getContent();
        
        return content;
    }

    public final void setEditorContent(final String text)
    {
        // null is stored as an empty string.
        super.setText(text == null ? "" : text);
    }

    protected final void onFocusGained()
    {
        super.onFocusGained();
        Logger.log("INFO", "ViberTextEdit Focus Gained");
        // The hook is posted only for editable fields, while focus loss posts its task every time.
        if(super.isEditable())
        {
            // Posting runs the hook later on the UI thread instead of inside this focus callback.
            ScreenManager.getInstance().runOnUiThread(new FocusGainedTask(this));
        }
    }

    public final void onItemFocused(final Component component)
    {
        if(!focusLocked)
        {
            super.onItemFocused(component);
        }
    }

    protected final void onFocusLost()
    {
        super.onFocusLost();
        ScreenManager.getInstance().runOnUiThread(new FocusLostTask(this));
    }

    protected void onFocusGainedDeferred()
    {
    }

    protected void onFocusLostDeferred()
    {
    }

    public void inputAction(final TextEditor textEditor, final int actions)
    {
        try
        {
            super.inputAction(textEditor,actions);
            // Content changes take this branch alone. Because of the else-if chain, at most one
            // action is logged per call even when several flags are set.
            if ((actions & 1) > 0) {
                Logger.log("INFO", "TextEditor action ACTION_CONTENT_CHANGE " + this.getConstraints());
                // Needs an exact match: 524293 is 0x80000 OR 5, and since 0x80000 is always
                // present, any other extra constraint bit skips this clean-up.
                if (this.getConstraints() == 524293) {
                    // numeric input: strip the dot and the minus sign
                    final String content = textEditor.getContent();
                    // Example: "-1.5" has its dot at 2 and its minus at 0. Deleting index 2 gives
                    // "-15", and deleting index 0 then gives "15". Only the first dot and first
                    // minus go per event.
                    final int index = content.indexOf(46);
                    final int index2 = content.indexOf(45);
                    Logger.log("INFO", "TextEditor " + content + " dot " + index + " minus " + index2);
                    if (index >= 0) {
                        textEditor.delete(index, 1);
                    }
                    if (index2 >= 0) {
                        textEditor.delete(index2, 1);
                    }
                }
            }
            else if ((actions & 0x2) > 0) {
                Logger.log("INFO", "TextEditor action ACTION_OPTIONS_CHANGE");
            }
            else if ((actions & 0x4) > 0) {
                Logger.log("INFO", "TextEditor action ACTION_CARET_MOVE");
            }
            else if ((actions & 0x8) > 0) {
                Logger.log("INFO", "TextEditor action ACTION_TRAVERSE_PREVIOUS");
            }
            else if ((actions & 0x10) > 0) {
                Logger.log("INFO", "TextEditor action ACTION_TRAVERSE_NEXT");
            }
            else if ((actions & 0x20) > 0) {
                Logger.log("INFO", "TextEditor action ACTION_PAINT_REQUEST");
            }
            else if ((actions & 0x40) > 0) {
                Logger.log("INFO", "TextEditor action ACTION_DIRECTION_CHANGE");
            }
            else if ((actions & 0x10) > 0) {
                Logger.log("INFO", "TextEditor action ACTION_TRAVERSE_NEXT");
            }
            else if ((actions & 0x80) > 0) {
                Logger.log("INFO", "TextEditor action ACTION_INPUT_MODE_CHANGE");
            }
            else if (( actions & 0x100) > 0) {
                Logger.log("INFO", "TextEditor action ACTION_LANGUAGE_CHANGE");
            }
            else if ((actions & 0x200) > 0) {
                Logger.log("INFO", "TextEditor action ACTION_TRAVERSE_OUT_SCROLL_UP");
            }
            else if ((actions & 0x400) > 0) {
                Logger.log("INFO", "TextEditor action ACTION_TRAVERSE_OUT_SCROLL_DOWN");
            }
            else if ((actions & 0x800) > 0) {
                Logger.log("INFO", "TextEditor action ACTION_SCROLLBAR_CHANGED");
            }
        }
        catch (Throwable t) {
            // Any failure, including one from the superclass, is rethrown as a RuntimeException
            // with a logged description, and the content copy below is then skipped.
            throw new RuntimeException(Logger.describeError(t, "ViberTextEditor", "inputAction", "Unhandled Excpetion occured during inputAction handle."));
        }
        ((NativeTextField)this).setText(textEditor.getContent());
    }

    public final void setMaxLength(final int n)
    {
        ((NativeTextField)this).setCaretPosition(n);
    }

    public final void setConstraints(final int n)
    {
        // The same bit as in the constructor is forced on, so callers cannot clear it.
        super.setConstraints(n | 0x80000);
    }

    public void onAction(final ActionEvent actionEvent)
    {
    }
    
    public final void closeTextBox() {
        super.closeTextBox();
    }

    /**
     * Focus is suppressed before editing starts. deactivate reverses this by releasing focus, then
     * detaching the editor.
     */
    public final void activate()
    {
        ((FieldBase)this).suppressFocus = true;
        ((NativeTextField)this).startEditing();
    }

    public final void deactivate() {
        ((FieldBase)this).releaseFocus();
        ((NativeTextField)this).detachEditor();
    }
}
