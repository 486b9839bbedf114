/*
 * Download item for one contact's photo. The constructor looks up the contact by number and
 * rejects unknown numbers with IllegalArgumentException, so photoContact is never null afterwards.
 * The download id becomes the object id. onResult stores the downloaded file name as the contact
 * image. The item name is the contact name followed by "Photo", with file type "jpg".
 */
package com.jalreren.s40.api;

import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.ContactManager;

/**
 * Download item for a contact photo.
 * 
 */
final class PhotoDownloadContent implements DownloadItem {

	private final ViberApiImpl owner;
	private String fileName = null;
	private Contact photoContact = null;

	/**
	 * Constructor.
	 * 
	 * @param ow
	 *            owner
	 * @param contactName
	 *            number of the contact
	 * @param jid
	 *            download id
	 * 
	 */
	protected PhotoDownloadContent(ViberApiImpl ow, String contactName,
			String jid) {

		owner = ow;

		// The lookup happens once at construction, so onResult updates the contact object found
		// here.
		photoContact = ContactManager.getInstance().getContact(contactName);
		if (null == photoContact)
			throw new IllegalArgumentException();

		fileName = jid;

	}

	public void onResult(String fileName) {
		ContactManager.getInstance().setContactImage(photoContact, fileName);
	}

	public void onError(int i) {
		ViberApiImpl.logMessage(owner, "FileDownloadContent: downloadFailed");
	}

	public String getBucket() {
		return null;
	}

	public String getObjectId() {
		return fileName;
	}

	public String getFileType() {
		return "jpg";
	}

	public String getName() {
		return new StringBuffer().append(photoContact.getName()).append(
				"Photo").toString();
	}
}
