/*
 * Base bubble component for one Message. The constructor sets the style's alignment, the timestamp
 * is the message's send time, and the text is its token.
 */
package com.jalreren.s40.bubble;

import com.b.a.textfield.Style;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.util.AppContext;

public class MessageField extends BaseField {
    public Message message = null;
    protected Localizer theme = AppContext.getInstance().getLocalizer();

    /**
     * With no message attached, this throws IllegalArgumentException instead of returning a
     * default.
     */
    public final long getTimestamp() {
        if (this.message != null) {
            return this.message.getTimeSent();
        }
        throw new IllegalArgumentException("MessageField: message == null!");
    }

    protected MessageField(int align, Message message) {
        this.message = message;
        Style style = getStyle();
        style.align = align;
    }

    /**
     * The base version returns null, so callers must allow for a field that has no action
     * listener.
     */
    public MessageActionListener getActionListener() {
        return null;
    }

    /**
     * Shows the message as it now is; a picture bubble loads its thumbnail first.
     */
    public void update() {
        repaint();
    }

    /**
     * Unlike getTimestamp, there is no null check here, so a missing message causes a
     * NullPointerException.
     */
    public final String getText() {
        return this.message.getToken();
    }
}
