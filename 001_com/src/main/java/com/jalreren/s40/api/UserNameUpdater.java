/*
 * Thread that sends the user's new name to the server. run builds an XML request and POSTs it with
 * udid, format and access token. The body is UTF-8, falling back to the default charset. Any reply
 * status other than "1" is logged, as is any exception.
 */
package com.jalreren.s40.api;

import java.io.UnsupportedEncodingException;
import com.jalreren.s40.viberapi.GeneralInfoHelper;

/**
 * Thread sending the user's new name to the server.
 * 
 */
final class UserNameUpdater extends Thread {

    private final ViberApiImpl owner;
    private final String name;

    /**
     * Initialize object
     * 
     * @param ow
     *            owner
     * @param userName
     *            new user name
     */
    UserNameUpdater(ViberApiImpl ow, String userName) {
	owner = ow;
	name = userName;
    }

    public final void run() {
	XmlBuilder message = new XmlBuilder();
	message.openTag("request");
	// A null or empty name leaves out newname, so the request is a bare request element.
	if (null != name && name.length() > 0)
	    message.writeCdataElement("newname", name);
	message.closeTag("request");

	HttpRequest req = new HttpRequest(ApiUrls.UPDATE_USER_NAME_URL);
	req.addParam("udid", GeneralInfoHelper.getUDID());
	req.addParam("format", "xml");
	req.addParam("access_token", ViberApiImpl.getSession(owner).getToken());
	req.setContentType("text/xml");
	try
	{
	    req.setBody(message.toXml().getBytes("UTF-8"));
	}
	catch(UnsupportedEncodingException e)
	{
	    req.setBody(message.toXml().getBytes());
	}
	

	ViberApiImpl.logMessage(owner, new StringBuffer("updateUserName()").append(": ")
		.append(message.toXml()).toString());
	try {
	    XmlParser ack = new XmlParser(req.execute("POST"));
	    // The status is compared ignoring case, so only "1" counts as success; every other value
	    // is logged with its text.
	    String resp = ack.getSingleNodeValue("status");
	    if (!resp.equalsIgnoreCase("1"))
		ViberApiImpl.logMessage(owner, new StringBuffer("updateUserName error: ")
			.append(resp).toString());
	} catch (Exception e) {
	    ViberApiImpl.logMessage(owner,new StringBuffer("updateUserName()").append(": ").append(e).toString());
	} 
    }

}
