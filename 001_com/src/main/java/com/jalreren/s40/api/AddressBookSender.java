/*
 * Sends the user's address book in one blocking HTTP call and fills the caller's vector with the
 * contacts the server returns. sendRequest builds the URL, opens the connection and writes the
 * body only for a POST that has both a content type and a body. It then handles the response code:
 * 200 parses JSON contacts through the owner, 302 follows the redirect, and 401 and other codes
 * become exceptions. The inherited connection and streams are closed in finally on every path.
 */
package com.jalreren.s40.api;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

/**
 * Synchronous request for sending user address book.
 *
 * @see Contact
 * @see HttpRequest
 *
 */
final class AddressBookSender extends HttpRequest {

    /**
     * Vector that receives the contacts parsed from the server's reply; it is the same object the
     * caller passed in, filled in place.
     */
    private final Vector contacts;
    private final ViberApiImpl owner;

    /**
     * Initialize HTTP request.
     * 
     * @param ow
     *            owner of this instance
     * @param url
     *            address book update end point
     * @param addressBook
     *            address book to send
     */
    AddressBookSender(ViberApiImpl ow, String url, Vector addressBook) {
	super(url);
	owner = ow;
	contacts = addressBook;
    }

    /**
     * {@inheritDoc}
     * 
     * @param method
     *            request method
     * @throws com.jalreren.s40.api.StorageException
     */
    public byte[] sendRequest(String method) throws IOException, StorageException, ContentCancelledException {
	// The URL is built and the request prepared before any connection opens, so urlString already
	// carries the request parameters.
	String urlString = buildUrl();
	prepare();
	String  responseLog = new StringBuffer("RESPONSE ").append(url).append("\n").toString();
 
	byte[] result = null;
	try {
	    connection = (HttpConnection) Connector.open(urlString);
	    ViberApiImpl.logMessage(owner, "connection opened");

	    connection.setRequestMethod(method);
	     
	     
	    String reqLog = new StringBuffer("REQUEST ").append(method).append(
		    " ").append(urlString).append("\n").toString();

	    // Content-Type, Content-Length and the body go out only when all four conditions hold; a
	    // GET, or a POST with an empty body, is sent with no payload.
	    if (method.equals("POST") && (contentType != null)
		    && (contentType.length() > 0) && (body != null)
		    && (body.length > 0)) {
		
		connection.setRequestProperty("Content-Type", contentType);
		reqLog = new StringBuffer(reqLog).append("Content-Type: ").append(contentType).append("\n").toString();

		connection
			.setRequestProperty("Content-Length", new Integer(
				body.length).toString());
		ViberApiImpl.logMessage(owner,reqLog);
		outputStream = ((OutputConnection) connection).openOutputStream();
		outputStream.write(body);
		ViberApiImpl.logMessage(owner, "writede to outStream");
	    } else {
	    	ViberApiImpl.logMessage(owner, reqLog);
		
	    }
	     // Reading the response code completes the request, so every header and the body must be
	     // written before this call.
	     responseCode = connection.getResponseCode();
	      
	    responseLog = new StringBuffer(responseLog).append("Response code: ").append(responseCode).append("\n").toString();

	    ViberApiImpl.logMessage(owner, new StringBuffer("Response code: ").append(responseCode).toString());
	     
	    // The body is cleared once sent. A repeated call on this object therefore fails the body
	    // check above and sends no payload.
	    body = null;

	    // Process the response from the Web server
	    switch (responseCode) {
	    case HttpConnection.HTTP_OK:
		ViberApiImpl.logMessage(owner, "Response code: HTTP_OK");
		
		inputStream = connection.openInputStream();
		// getLength gives -1 when the length is unknown. Contacts are read into the given vector
		// unless the length is zero. An empty array marks that they were read; otherwise result
		// stays null.
		int size = (int) connection.getLength();
		
		 if (size != 0){
		    owner.readContactsFromJSONStream(inputStream, contacts);
		    result = new byte[0];
		    ViberApiImpl.logMessage(owner, "response in byte read");
		   
		 }
		  
	      
		
		break;
	    // A temporary redirect is followed once with a new plain GET to the Location header, and
	    // its bytes become the result instead of parsed contacts.
	    case HttpConnection.HTTP_MOVED_TEMP:
		String to = connection.getHeaderField("Location");

		HttpRequest req = new HttpRequest(to);
		result = req.sendRequest("GET");
		break;
	    // HTTP 401 is reported as a cancelled content request rather than a storage error.
	    case 401:
		throw new ContentCancelledException();
	    // Every other status code, including other 2xx and 3xx codes, is raised as a
	    // corrupt-storage error that carries the numeric code.
	    default:

		throw new CorruptStorageException("Server response with: "
			+ Integer.toString(responseCode));
	    }
	   
	} catch (IOException exception) {
	    // The three declared exception types are appended to the response log and rethrown
	    // unchanged to the caller.
	    responseLog = new StringBuffer(responseLog).append(exception).append("\n").toString();
	    throw exception;
	} catch (StorageException exception) {
	    responseLog = new StringBuffer(responseLog).append(exception).append("\n").toString();
	    throw exception;
	} catch (ContentCancelledException exception) {
	    responseLog = new StringBuffer(responseLog).append(exception).append("\n").toString();
	    throw exception;
	} catch (Exception e){
		// Any other exception is printed and not rethrown, so execution continues after the try
		// block with result still null.
		e.printStackTrace();
		System.out.println("Exception sending address book");
	}finally {
	    // close() runs on success and on every exception path, releasing the connection and both
	    // streams.
	    close();
	}

	 ViberApiImpl.logMessage(owner, new StringBuffer("responseLog: ").append(responseLog).append(" respSize ").append(result.length).toString());
	return result;
    }

}
