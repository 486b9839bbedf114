/*
 * Adds image and thumbnail URLs and a sharing flag to a picture-type Message; incoming and
 * outgoing picture classes extend it, and Message serializes both URLs but not the sharing flag.
 */
package com.jalreren.s40.data;

public class PictureMessage extends Message
{
	private String imageURL;
	private String thumbnailURL;
	private boolean isSharing;
	
	/**
	 * Sets the message type to PICTURE_MESSAGE and applies the given direction.
	 */
	protected PictureMessage(int direction)
    {
		super(PICTURE_MESSAGE);
		thumbnailURL = null;
		isSharing = false;
		
		setDirection(direction);
	}

	public String getImageURL()
    {
		return imageURL;
	}
	
	public void setImageURL(String url)
    {
		imageURL = url;
	}
	
	public String getThumbnailURL()
    {
		return thumbnailURL;
	}
	
	public void setThumbnailURL(String url)
    {
		thumbnailURL = url;
	}

	public boolean getIsSharing() 
	{
		return isSharing;
	}
	
	public void setIsSharing(boolean isSharing)
	{
		this.isSharing = isSharing;
	}

	// ---- The 001 part's names for the same fields ----

	public final String getImageUrl() {
		return getImageURL();
	}

	public final void setImageUrl(String imageUrl) {
		setImageURL(imageUrl);
	}

	public final String getThumbnailUrl() {
		return getThumbnailURL();
	}

	public final void setThumbnailUrl(String thumbnailUrl) {
		setThumbnailURL(thumbnailUrl);
	}
}
