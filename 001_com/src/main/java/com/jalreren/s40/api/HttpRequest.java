package com.jalreren.s40.api;

import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.NetworkHelper;
import com.jalreren.s40.util.UrlEncodedPostData;
import com.jalreren.s40.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One HTTP(S) request to the server: the parameters go in the query string (also on POST), a POST
 * carries the body set with its content type, and the reply comes back as bytes or text.
 */
public class HttpRequest {

    /**
     * The base address, without the query string; buildUrl() adds the parameters to it.
     */
    protected String url;
    /** The query parameters, form-encoded in the order they were added. */
    protected UrlEncodedPostData params;
    protected String contentType;
    protected byte[] body;
    protected HttpConnection connection = null;
    protected OutputStream outputStream = null;
    protected InputStream inputStream = null;
    protected int responseCode;
    /** Set by close(); a read loop on another thread stops on it. */
    protected boolean cancelled = false;
    /** Takes the reply byte by byte when its length is unknown, and the end of a stream. */
    protected StreamConnectionListener sink = null;

    public HttpRequest(String url) {
        this.url = url;
        this.params = new UrlEncodedPostData(url);
    }

    public void addParam(String key, String value) {
        // A null value is sent as an empty one, so the key still appears in the query.
        params.appendParam(key, value == null ? "" : value);
    }

    public void setContentType(String type) {
        contentType = type;
    }

    public void setBody(byte[] data) {
        body = data;
    }

    public void setListener(StreamConnectionListener listener) {
        sink = listener;
    }

    public boolean isClosed() {
        return cancelled;
    }

    /** The url with the parameters as its query string. */
    protected String buildUrl() {
        if (params.getCount() > 0) {
            return url + "?" + params.getEncodedData();
        }
        return url;
    }

    /** Without a data service (circuit switched only) waits 3 s once, then gives up. */
    protected void prepare() throws IOException {
        if (NetworkHelper.getNetworkStatus() == NetworkHelper.NETWORK_STATUS_DISABLED) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            if (NetworkHelper.getNetworkStatus() == NetworkHelper.NETWORK_STATUS_DISABLED) {
                throw new IOException("No data service");
            }
        }
    }

    /**
     * Sends the request and returns the reply body; null when the server sent 200 with no body.
     * A 302 is followed with a GET; 401 throws ContentCancelledException, any other code
     * CorruptStorageException.
     */
    public byte[] sendRequest(String method) throws IOException, StorageException, ContentCancelledException {
        String urlString = buildUrl();
        prepare();
        byte[] result = null;
        try {
            connection = (HttpConnection) Connector.open(urlString);
            connection.setRequestMethod(method);
            Logger.log("INFO", "REQUEST " + method + " " + urlString);
            // A body goes out only on a POST that has both a content type and a non-empty body.
            // Otherwise any body that was set is not sent.
            if (method.equals(HttpConnection.POST) && contentType != null && contentType.length() > 0
                    && body != null && body.length > 0) {
                connection.setRequestProperty("Content-Type", contentType);
                connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                outputStream = connection.openOutputStream();
                outputStream.write(body);
            }
            // Reading the code sends the request, so headers and body must be written before this
            // call.
            responseCode = connection.getResponseCode();
            // Only the bare url is logged, without the query parameters.
            Logger.log("INFO", "RESPONSE " + url + " " + responseCode);
            switch (responseCode) {
            case HttpConnection.HTTP_OK:
                inputStream = connection.openInputStream();
                // getLength() gives -1 when the server states no length.
                int length = (int) connection.getLength();
                // The reply is streamed to the sink only when its length is unknown. With no sink,
                // it is read whole into the result.
                if (length == -1 && sink != null) {
                    int b;
                    // The flag is checked before each byte, so close() on another thread ends the
                    // loop at the next byte.
                    while (!cancelled && (b = inputStream.read()) != -1) {
                        sink.onByte(b);
                    }
                    finish();
                } else if (length != 0) {
                    result = Utils.readAllBytes(inputStream);
                }
                break;
            case HttpConnection.HTTP_MOVED_TEMP:
                // The redirect is a fresh GET to the Location with no parameters and no body. That
                // request closes its own connection.
                result = new HttpRequest(connection.getHeaderField("Location")).sendRequest(HttpConnection.GET);
                break;
            case HttpConnection.HTTP_UNAUTHORIZED:
                throw new ContentCancelledException();
            default:
                throw new CorruptStorageException("Server response with: " + responseCode);
            }
        } finally {
            // The streams and connection are closed on every path, including a throw. This also
            // sets the flag, so isClosed() is true once the send ends.
            close();
        }
        return result;
    }

    /** The reply as text (UTF-8), or null when there was none. */
    public String execute(String method) throws IOException, StorageException, ContentCancelledException {
        byte[] reply = sendRequest(method);
        return reply == null ? null : new String(reply, "UTF-8");
    }

    /**
     * GETs the content and saves it as a file named after the item; returns its path, or null when
     * nothing came.
     */
    public String download(DownloadItem item) throws IOException, StorageException, ContentCancelledException {
        byte[] data = sendRequest(HttpConnection.GET);
        if (data == null || data.length == 0) {
            return null;
        }
        return MediaContentHelper.saveImage(data, item.getName(), item.getFileType(), item.getBucket() == null);
    }

    /** Tells the sink that the stream has ended. */
    protected void finish() {
        if (sink != null) {
            sink.onStreamClosed();
        }
    }

    /** Closes the streams and the connection; each is tried on its own. */
    public synchronized void close() {
        // The flag is set before the streams close, so a read loop sees it first.
        cancelled = true;
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
        }
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception e) {
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
    }
}
