/*
 * Holds a Message and the localized resource bundle for message components, with alignment applied
 * to the style. The static factory returns a BubbleMessage for a non-null message and null
 * otherwise. IMessageFieldAction gathers the callbacks a field can invoke: resend, cancel, view
 * content or location, and focus changes.
 */
package com.jalreren.s40.ui.components;

import com.jalreren.s40.data.Message;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.util.ViberApplicationManager;

/**
 * Base class for message fields
 */
public class MessageField extends MessageFieldBase {
	public static final int STATE_NONE = 0;
	public static final int STATE_CTRL = 1;
	public static final int STATE_LOCATION = 2;
	
	protected Message message = null;
	protected L10nResources resBundle = null;
	
	protected MessageField(int align) {
		// Leaves message null, so getTimeSent() throws until a message is supplied.
		this(align, null);
	}

	public long getTimeSent() {
		if (message == null) {
			throw new IllegalArgumentException("MessageField: message == null!");
		}
		return message.getTimeSent();
	}
	protected MessageField(int align, Message msg) {
		resBundle = ViberApplicationManager.getInstance().getResourceBundle();
		message = msg;
		getStyle().setAlignment(align);
	}
	
	public Message getMessage() {
		return message;
	}
	
	/**
	 * The base class supplies no action.
	 */
	public IMessageFieldAction getAction() {
		return null;
	}
	
	public static MessageField getMessageField(Message msg, String fromName, IMessageFieldAction action) {
		MessageField field = null;
		if (msg != null) {
			field = new BubbleMessage(msg, action);
		}
		return field;
	}

	public interface IMessageFieldAction {
		public void resend(MessageField messageField);
		public void cancel(MessageField messageField);
		public void viewContent(MessageField bubbleMessage);
		public void viewLocation(Message message);
		public void onFocusGained(MessageField messageField);
		public void onFocusLost(MessageField messageField);
		public void onFocusModeChanged(int type);
	}
}
