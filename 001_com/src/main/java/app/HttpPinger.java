/*
 * On run, sends one GET request with an x-nnapi-version header to the given URL and discards the
 * reply. Opening the input stream and reading the response code make the request go out. Every
 * exception is swallowed, and the connection and stream are closed in the finally block.
 */
package app;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class HttpPinger implements Runnable {
    private String url;

    public HttpPinger(String url) {
        this.url = url;
    }

    public final void run() {
        HttpConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestProperty("x-nnapi-version", "1.3.12");
            conn.setRequestMethod("GET");
            in = ((InputConnection) conn).openInputStream();
            conn.getResponseCode();
        } catch (IOException e) {
        } catch (Exception e2) {
        } finally {
            FileUtil.closeQuietly(conn);
            FileUtil.closeQuietly(in);
        }
    }
}
