/*
 * Upload item that sends the user's photo id to the server instead of file data. setObjectId first
 * clears active, then POSTs an XML request with udid, format and access token. An id of 0 sends an
 * empty photo_id; PhotoUpdateThread calls setObjectId(0) this way. hasMoreChunks reports active,
 * which both setObjectId and reportDone clear. getSize returns the last progress value set.
 */
package com.jalreren.s40.api;

import java.io.UnsupportedEncodingException;
import com.jalreren.s40.viberapi.GeneralInfoHelper;

/**
 * Upload item sending the user's photo id to the server.
 * 
 * @see HttpRequest
 * 
 */
final class PhotoUpdater implements UploadItem {

	private final ViberApiImpl owner;
	private String source = null;
	private int progress = 0;
	/**
	 * Starts true and is only ever cleared, so hasMoreChunks goes false after the first
	 * setObjectId or reportDone.
	 */
	private boolean active = true;
	
	/**
	 * Constructor.
	 * 
	 * @param ow
	 *            owner
	 * @param uri
	 *            path of the photo
	 * 
	 */
	protected PhotoUpdater(ViberApiImpl ow, String uri) {
		owner = ow;

		source = uri;
	}

	public void setObjectId(long id) {
		active = false;
		XmlBuilder message = new XmlBuilder();
		message.openTag("request");
		message.writeCdataElement("photo_id", id != 0 ? String.valueOf(id)
				: "");
		message.closeTag("request");

		HttpRequest req = new HttpRequest(ApiUrls.UPDATE_USER_PHOTO_URL);
		req.addParam("udid", GeneralInfoHelper.getUDID());
		req.addParam("format", "xml");
		req.addParam("access_token", ViberApiImpl.getSession(owner).getToken());
		req.setContentType("text/xml");
		try {
			// The body is encoded as UTF-8. If the platform lacks that encoding, it falls back to
			// the default charset.
			req.setBody(message.toXml().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			req.setBody(message.toXml().getBytes());
		}
		
		try {
			XmlParser ack = new XmlParser(req.execute("POST"));
			String result = ack.getSingleNodeValue("status");
		
		} catch (Exception e) {
			ViberApiImpl.logMessage(owner," updateUserPhoto(): " + e);
		}

	}
	
	public void reportDone() {
		active = false;
		
	}

	public boolean hasMoreChunks() {
		return active;
	}

	public long getSeq() {
		return 0;
	}

	public int getSize() {
		return progress;
	}

	public void setProgress(int pc) {
		progress = pc;
	}

	public String getPath() {
		return source;
	}

	public void setPath(String path) {

	}

	public int getType() {
		return 2;
	}

	public boolean isLocal() {
		return false;
	}
}
