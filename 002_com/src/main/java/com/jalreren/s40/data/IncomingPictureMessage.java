/*
 * A picture message that records a bucket name, a download id and an availability flag that starts
 * true. The getTitle, getBody and getEnabled/setEnabled methods map onto these same fields.
 */
package com.jalreren.s40.data;

public class IncomingPictureMessage extends PictureMessage
{
	
	private String bucketName = null;
	private String downloadId = null;
	private boolean isAvailable = true;

	/**
	 * Protected, so only this package or subclasses create instances; createIncomingPicMessage
	 * takes the same two values.
	 */
	protected IncomingPictureMessage(String bucketName, String downloadId)
	{
		super(0);
		this.bucketName     = bucketName;
		this.downloadId     = downloadId;
		
	}
	
	public String getBucketName()
	{
		return bucketName;
	}
	
	public String getDownloadId()
	{
		return downloadId;
	}
	
	public boolean getIsAvailable()
	{
		return isAvailable;
	}
	
	public void setIsAvailable(boolean available)
	{
		this.isAvailable = available;
	}
	

	// ---- The 001 part's names (its ComposedMessage): title is the bucket, body the download id ----

	public final String getTitle()
	{
		return getBucketName();
	}

	public final String getBody()
	{
		return getDownloadId();
	}

	public final boolean getEnabled()
	{
		return getIsAvailable();
	}

	public final void setEnabled(boolean enabled)
	{
		setIsAvailable(enabled);
	}
}
