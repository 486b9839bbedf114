package com.jalreren.s40.data;

public final class OutgoingPictureMessage extends PictureMessage {

	private long objectId = 0L;

	/** uploaded size */
	private int uploadedSize = 0;

	/** is this outgoing message already uploaded ? */
	private boolean uploaded = false;

	/** Set when the user cancels the send, so a send task already running can see it. */
	public boolean cancelled = false;

	protected OutgoingPictureMessage() {
		super(1);
	}

	public final void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public final long getObjectId() {
		return objectId;
	}

	public final void setUploadedSize(int uploadedSize) {
		this.uploadedSize = uploadedSize;
	}

	public final int getUploadedSize() {
		return uploadedSize;
	}

	public final boolean isUploaded() {
		return uploaded;
	}

	/**
	 * The argument is ignored; calling this always sets uploaded to true.
	 */
	public final void markUploaded(boolean uploaded) {
		this.uploaded = true;
	}
}
