package napi;

import com.nokia.mid.impl.jms.core.JADFile;
import com.nokia.mid.impl.jms.core.JARFile;
import com.nokia.mid.impl.jms.file.File;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

/**
 * Downloads .jad and .jar files on background threads.
 * The jar is downloaded to file store and the jad file is downloaded to memory.
 */
public final class Downloader {
    // listener notified of download results
    private DownloadListener listener;
    // input stream reading the downloaded jar file, if any
    private InputStream inputStream;
    // temporary file where the jar is stored
    private File file;
    // progress input stream in use
    private ProgressInputStream stream;
    // http connection in use
    private HttpConnection connection;
    // response code from failed connection
    private int responseCode = -1;
    // flag if downloads are cancelled
    private boolean cancelled;
    /**
     * Construct a Downloader with a given progress listener.
     */
    public Downloader(DownloadListener listener) {
        this.listener = listener;
    }
    /**
     * Asynchronously download the JAD from the URL.
     */
    public final void downloadJad(final String url) {
        Thread th = new Thread(new Runnable() {
            private final Downloader downloader = Downloader.this;
            private final String downloadUrl = url;
            /** Implementation of Runnable.run to download the JAD */
            public final void run() {
                // do not start when cancelled
                if (isCancelled(downloader)) {
                    return;
                }
                try {
                    byte[] buffer = fetchData(downloader, downloadUrl);
                    // JAD parsed in memory
                    if (buffer.length == 0) {
                        notifyError(downloader);
                    } else {
                        JADFile jad = new JADFile(buffer, null);
                        // download complete
                        if (!isCancelled(downloader)) {
                            getListener(downloader).onJadDownloaded(jad, buffer.length);
                        }
                    }
                }
                catch (IOException ioe) {
                    // Errors caused by cancel closing the streams are not reported to the
                    // listener.
                    if (!isCancelled(downloader)) {
                        notifyError(downloader);
                    }
                }
            }
        });
        th.start();
    }
    /**
     * Asynchronously download the JAR from the URL.
     * Download progress is sent to the listener,
     * and onJarDownloaded is called at completion.
     * @param url the URL path of the JAR to be downloaded
     */
    public final void downloadJar(final String url) {
        Thread th = new Thread(new Runnable() {
            private final Downloader downloader = Downloader.this;
            private final String downloadUrl = url;

            /** Implementation of Runnable.run to download the JAR */
            public final void run() {
                OutputStream output = null;
                // do not start when already cancelled
                if (isCancelled(downloader)) {
                    return;
                }
                try {
                    // open the connection to the URL
                    downloader.download(downloadUrl);
                    // report download progress to the listener
                    getStream(downloader).startProgressUpdates(getListener(downloader), 500);
                    // prepare file object and open stream for JAR file download
                    setFile(downloader, InstallerUtil.openTempFile("napi_installer.tmp"));
                    output = InstallerUtil.openOutput(getFile(downloader), true, false);
                    byte[] buffer = new byte[5 * 1024];
                    int count = 0;
                    while ((count = getStream(downloader).read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                    }
                    output.close();
                    getStream(downloader).close();
                    // closes http
                    ((Connection) getConnection(downloader)).close();
                    if (isCancelled(downloader)) {
                        return;
                    }
                    setInputStream(downloader, InstallerUtil.openInput(getFile(downloader)));
                    // The JAR is read back from the file store instead of from memory, so a large
                    // JAR does not need to fit in a byte array.
                    JARFile jar = new JARFile(getInputStream(downloader), null);
                    // download complete
                    if (!isCancelled(downloader)) {
                        getListener(downloader).onJarDownloaded(jar);
                    }
                }
                catch (IOException ioe) {
                    if (!isCancelled(downloader)) {
                        notifyError(downloader);
                    }
                } finally {
                    // ensure temporary file is still closed
                    FileUtil.closeQuietly(output);
                    FileUtil.closeQuietly(getInputStream(downloader));
                    FileUtil.closeQuietly(getStream(downloader));
                    FileUtil.closeQuietly(getConnection(downloader));
                    // after closing temporary file, delete it
                    InstallerUtil.deleteTempFile("napi_installer.tmp");
                }
            }
        });
        th.start();
    }
    /**
     * Synchronously download all bytes from the given URL into a byte array.
     */
    private byte[] readFully(String url) throws IOException {
        ByteArrayOutputStream output = null;
        try {
            download(url);
            output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = stream.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            // after reading buffer right to completion, return bytes
            return output.toByteArray();
        }
        // close all opened resources at end to make sure we don't forget any
        finally {
            // The stream and connection fields keep pointing at the closed objects afterwards;
            // later cancel and close calls on them are quiet.
            FileUtil.closeQuietly(output);
            FileUtil.closeQuietly(stream);
            FileUtil.closeQuietly(connection);
        }
    }
    /**
     * Opens a connection to the URL and constructs a progress stream over it.
     */
    public final void download(String url) throws IOException {
        try {
            // open the network connection to the URL, sending the NNAPI header
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestProperty("x-nnapi-version", "1.3.5");

            // throws IOException when response code is not 200
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                // Stored so notifyError can report the HTTP status; without it the listener
                // receives 1.
                responseCode = connection.getResponseCode();
                throw new IOException("Failed to download file: " + connection.getResponseCode() + " - " + connection.getResponseMessage());
            }
            InputStream network = ((InputConnection) connection).openInputStream();
            stream = new ProgressInputStream(network);
        }
        catch (Throwable t) {
            // must close this connection not retrying it
            FileUtil.closeQuietly(stream);
            FileUtil.closeQuietly(connection);
            // Rethrowing Throwable compiles because the try body can only throw IOException or
            // unchecked exceptions.
            throw t;
        }
    }
    /**
     * Cancels this downloader and closes any open streams and connection.
     */
    public final void cancel() {
        // The flag is set before closing, so a worker thread that fails on a closed stream sees
        // the cancel and stays silent.
        cancelled = true;
        if (inputStream != null) {
            FileUtil.closeQuietly(inputStream);
        }
        if (stream != null) {
            FileUtil.closeQuietly(stream);
        }
        if (connection != null) {
            FileUtil.closeQuietly(connection);
        }
    }
    // helper method to check whether downloads are cancelled
    static boolean isCancelled(Downloader owner) {
        return owner.cancelled;
    }
    // helper method to get all data for a connection into a byte buffer
    // in order to have completely in memory representation
    static byte[] fetchData(Downloader owner, String url) throws IOException {
        return owner.readFully(url);
    }
    // internal method to report appropriate error information
    static void notifyError(Downloader owner) {
        if (owner.responseCode != -1) {
            owner.listener.onError(owner.responseCode);
            // Reset so a later failure without a response code is not reported with this old code.
            owner.responseCode = -1;
        } else {
            // 1 if no response code is known
            owner.listener.onError(1);
        }
    }
    /** Gets listener on this object */
    static DownloadListener getListener(Downloader owner) {
        return owner.listener;
    }
    /** Gets stream on this object */
    static ProgressInputStream getStream(Downloader owner) {
        return owner.stream;
    }
    static File setFile(Downloader owner, File value) {
        owner.file = value;
        return value;
    }
    static File getFile(Downloader owner) {
        return owner.file;
    }
    static HttpConnection getConnection(Downloader owner) {
        return owner.connection;
    }
    static InputStream setInputStream(Downloader owner, InputStream value) {
        owner.inputStream = value;
        return value;
    }
    static InputStream getInputStream(Downloader owner) {
        return owner.inputStream;
    }
}
