/*
 * Message of type 1 that carries image and thumbnail URLs; the direction passed in selects the
 * picture branch that Message uses to parse and write it.
 */
package com.jalreren.s40.data;

public class PictureMessage extends Message {

	private String imageUrl;

	private String thumbnailUrl = null;

	protected PictureMessage(int direction) {
		super(1);
		setDirection(direction);
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public final String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public final void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
}
