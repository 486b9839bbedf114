package com.jalreren.s40.data;

public final class TextMessage extends Message {
	private String text;

	/**
	 * Type 0 marks a text message in the stored label.
	 */
	public TextMessage() {
		super(0);
	}

	/**
	 * Sets the message text
	 */
	public final void setText(String text) {
		this.text = text;
	}

	/**
	 * Returns the message text
	 */
	public final String getText() {
		return text;
	}

}
