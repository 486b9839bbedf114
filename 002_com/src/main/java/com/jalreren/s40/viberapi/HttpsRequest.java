package com.jalreren.s40.viberapi;

import com.jalreren.s40.util.Utils;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.NetworkHelper;
import com.jalreren.s40.util.URLEncodedPostData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.pki.CertificateException;

/**
 * This class is responsible to send HTTP(s) requests to given url.
 * It allow to send GET or POST request with content using given URL
 */
public class HttpsRequest 
{
    /**
     * Base address the request goes to; any added parameters are appended to it as a query string
     * when the request is sent.
     */
    protected String url;
    /**
     * Parameters are encoded as UTF-8 and, when present, appended after "?" to the URL for both
     * GET and POST.
     */
    protected URLEncodedPostData params = new URLEncodedPostData(CHARSET_UTF8, false);
    private String contentType;
    private byte[] content;
    
    public static final String CHARSET_UTF8 = "UTF-8";
    
    /**
     * Listener to hndle responce data
     */
    protected IConnectionListener listener = null;
    
    /**
     * Http connection object
     */
    private HttpConnection connection = null;
    /**
     * Output stream to send data with POST request
     */
    protected OutputStream outStream = null;
    /**
     * Connection's input stream
     */
    protected InputStream inStream = null;
    /**
     * Flag that will be set when the connection closed either when the response
     * has been received or in any other case.
     */
    protected boolean closed = false;
    /**
     * In case of ViberBadResponseException, this field will be asked to find what
     * was the response code that came from the server
     */
    protected int responseCode;
    
    public HttpsRequest(String aURL) 
    {
        url = aURL;
    }
    
    /**
     * Append request's parameters
     * 
     * @param aKey a key of the parameter
     * @param aValue a value of the parameter
     */
    public void addParameter(String aKey, String aValue) 
    {
        params.append(aKey, aValue);
    }
    
    public void setContentType(String aType) 
    {
        contentType = aType;
    }
    
    public void setContent(byte[] aContent) 
    {
        content = aContent;
    }
    
    /**
     * Check whether the connection is closed or not
     * @return True if the connection has been closed
     */
    public boolean isClosed()
    {
        return closed;
    }
    
    /**
     * Close the connection if it is currently open.
     */
    public synchronized void close()
    {
        // Set before the streams close so that a read loop on another thread (which checks this
        // flag) stops instead of reading a closed stream.
        closed = true;
        // Each resource is closed in its own try so that a failure closing one never prevents the
        // others from closing.
        try
        {        
            if (inStream != null)
            {
                inStream.close();
            }
        }
        catch (Exception ex)
        {
        }
        
        try
        {
            if (outStream != null)
            {
                outStream.close();
            }
        }
	    catch (Exception ex)
	    {
	    }
        
        try
	    {
	        if (connection != null)
		{
	            connection.close();
	        }
	    }
	    catch (Exception ex)
	    {
	    }
    }
    
    /**
     * Set the listener that will be notified when the response starts getting 
     * downloaded into the system.
     * 
     * @param aListener Listener to hndle responce data
     */
    public void setListener(IConnectionListener aListener) 
    {
        this.listener = aListener;
    }

    /**
     * Send request to the URL specified in constructor using given
     * HTTP-method and return response in string format
     * 
     * @param aMethod Specifies what method to use: GET or POST
     * 
     * @return Response from server as string
     * 
     * @throws CertificateException
     * @throws IOException
     * @throws ViberIOException Callers class may require to handle this
     * exception to perform some clean up.
     */
    public String sendRequest(final String aMethod) throws CertificateException, IOException, ViberIOException, ViberUnauthorizedException
    {
        // May throw before anything returns; a null byte response makes the String constructor
        // fail, which is caught below, so null is returned.
        byte[] byteResponse = sendRequestWithByteResponse(aMethod);
        String response = null;
        
        try
        {
            // Decodes as UTF-8 so non-ASCII text matches the server encoding.
            response = new String(byteResponse, CHARSET_UTF8);
        }
        catch (Exception ex)
        {
            // parse exception
            Logger.print("HttpsRequest: failed to parse response: " + ex);
        }

        return response;
    }
    
    /**
     * Send request to the URL specified in constructor using given
     * HTTP-method and return response in bytes
     * 
     * @param aMethod Specifies what method to use: GET or POST
     * 
     * @return Response from server as byte array. May return null.
     * 
     * @throws CertificateException
     * @throws IOException
     * @throws ViberIOException Callers class may require to handle this
     * exception to perform some clean up.
     */
    public byte[] sendRequestWithByteResponse(final String aMethod) throws CertificateException, IOException, ViberIOException, ViberUnauthorizedException 
    {
        String urlVsParams = url;
        
        // Parameters always go into the query string, even for POST, whose body is only the
        // separately set content.
        if (params.size() > 0)
        {
            String paramStr = "";
            
            try
            {
                // The retry on failure repeats the same call, so a second failure propagates to
                // the caller.
                paramStr = params.getString();
            }
            catch (Exception ex)
            {
                paramStr = params.getString();
            }
            
            urlVsParams += "?" + paramStr;
        }

        // 2 means no data service
        if (2 == getDataServiceStatus())
        {
            Logger.print("Error", url + "\nNo data service\n");
            
            // Sleep for 3 sec and check again
            try
            {
                Thread.sleep(3000);
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
            
            if (2 == getDataServiceStatus())
            {
                throw new IOException("No data service");
            }
        }
        
        byte[] response = null;
        String responseLog = "RESPONSE " + url + "\n";
        String responseType = "Error";
        
        try
        {
            // Kept in a field so that close() from another thread can abort the request.
            connection = (HttpConnection) Connector.open(urlVsParams);

            out("connection opened");
                        
            connection.setRequestMethod(aMethod);
            String outLog = "REQUEST " + aMethod + " " + urlVsParams + "\n";
            // A body is written only for POST with both a non-empty content type and non-empty
            // content; otherwise no body or length headers are sent.
            if (aMethod.equals("POST") &&  (null != contentType) && (0 < contentType.length()) &&
                (null != content) && (0 < content.length))
            {
                connection.setRequestProperty("Content-Type", contentType);
                outLog += "Content-Type: " + contentType + "\n";
                
                connection.setRequestProperty("Content-Length", (new Integer(content.length)).toString());
                outLog += "Content-Length: " + content.length + "\n";
                
                // Bodies over 5120 bytes (5 KB) are left out of the log to keep it readable.
                if (content.length > 5120)
                {
                    outLog += "<skipped large content (most likely binary data)>\n";
                } else {
                    outLog += new String(content) + "\n";
                }
                Logger.print(outLog);
                
                outStream = connection.openOutputStream();
                outStream.write(content);
                
                out("writede to outStream");
            }
            else
            {
                Logger.print(outLog);
            }

            // Reading the response code is what sends the request and waits for the server, so the
            // listener is notified only after this.
            responseCode = connection.getResponseCode();
            
            responseLog += "Response code: " + responseCode + "\n";
            
            out("Response code: " + responseCode);
            
            if (null != listener)
            {
                listener.onResponseReceived();
            }

            switch (responseCode)
            {
                case HttpConnection.HTTP_OK:
                {
                    out("Response code: HTTP_OK");
                    
                    inStream = connection.openInputStream();
                    // getLength() returns -1 when the length is unknown; in that case the bytes
                    // are streamed to the listener if one is set. A length of 0 leaves the
                    // response null.
                    int len = (int) connection.getLength();
                    if (len > 0)
                    {
                        response = Utils.readAllBytes(inStream);
                    }
                    else if (len == -1)
                    {
                        int nextByte = 0;
                        if (listener != null)
                        {
                            // Bytes are handed to the listener one at a time and not collected, so
                            // this path returns null; close() from another thread ends the loop.
                            while (!closed && ((nextByte = inStream.read()) != -1))
                            {
                                listener.onByteRead(nextByte);
                            }
                        } else
                        {
                            response = Utils.readAllBytes(inStream);
                        }
                    }  
                    responseType = "Info";
                }
                break;
                
                case HttpConnection.HTTP_MOVED_TEMP:
                    // Follows a 302 with a fresh GET, dropping the parameters, body and listener
                    // of this request; there is no depth limit, so a redirect loop recurses
                    // without end.
                    HttpsRequest redirection = new HttpsRequest(connection.getHeaderField("Location"));
                    
                    response = redirection.sendRequestWithByteResponse(HttpConnection.GET);
                    
                    responseType = "Info";
                break;
                    
                case HttpConnection.HTTP_UNAUTHORIZED:
                    try
                    {
                        // The body of an error response is read and then discarded; any read
                        // failure is ignored so the intended exception is still thrown.
                        inStream = connection.openInputStream();
                        if (connection.getLength() > 0)
                        {
                            response = Utils.readAllBytes(inStream);
                        }
                    }
                    catch (Exception ex)
                    {                            
                    }
                        
                    throw new ViberUnauthorizedException();
                default:
                    try
                    {
                        inStream = connection.openInputStream();
                        if (connection.getLength() > 0)
                        {
                            response = Utils.readAllBytes(inStream);
                        }
                    }
                    catch (Exception ex)
                    {                            
                    }
                        
                    // The status code stays available through getLasResponseCode() for handlers of
                    // this exception.
                    throw new ViberBadResponseException("Server response with: " + Integer.toString(responseCode));
            }
        }
        catch (IOException ioe)
        {
            responseLog += ioe + "\n";            
            // send the IOException to the caller to handle
            throw ioe;
        }
        catch (ViberIOException vioe)
        {
            responseLog += vioe + "\n";
            // send the exception to the caller to handle
            throw vioe;
        }
        catch (ViberUnauthorizedException vue)
        {
            responseLog += vue + "\n";            
            // send the exception to the caller to handle
            throw vue;
        }
        finally
        {
            // Only the size note is logged; the response body itself is never added to the log.
            if (null != response)
            {
                if (response.length > 5120)
                {
                    responseLog += "<skipped large content (most likely binary data)>\n";
                } else
                {
                    responseLog += "\n";
                }
            }
            Logger.print(responseType, responseLog);
                
            // Always runs, so the connection and streams are released whether the call returns or
            // throws.
            close();
        }
        
        out("responseLog: " + responseLog);

        return response;
    }
    
    private void out(final String aMessage)
    {
        Logger.print("HttpsRequest: " + aMessage);
    }
    
    public void sendSocketRequestWithByteResponse(final IConnectionListener aListener) throws ViberCustomErrorException
    {
        // Only the socket subclass provides this; on a plain HttpsRequest it always throws.
        throw new UnsupportedOperationException();
    }
    
    protected static int getDataServiceStatus()
    {
        int status = NetworkHelper.getNetworkStatus();
        
        return status;
    }
    
    /**
     * Holds the status of the most recent request; before any request it is 0.
     */
    public int getLasResponseCode()
    {
        return responseCode;
    }
    
    /**
     * Interface for socket & http request response 
     */
    protected interface IConnectionListener
    {
        void onResponseReceived();
        void onByteRead(final int aData);
    }
}
