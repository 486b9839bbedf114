/*
 * Fetches a URL over HTTP for the JAD and JAR download tasks, which reach its private state
 * through the package-level static accessors below. open sets up the connection and a counting
 * reader. download drains that reader into memory and closes everything afterwards. Failures are
 * kept as two pending codes, an HTTP status and an error code parsed from an exception message;
 * notifyPending reports one of them and resets it. cancel sets a flag and closes whatever is open,
 * and the tasks check that flag before they call the listener.
 */
package app;

import com.nokia.mid.impl.jms.file.File;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Downloads files over HTTP and reports the result to a listener.
 */
public final class Downloader {
  private DownloadListener listener;
  private CountingInputStream reader;
  private boolean cancelled;
  private File file;
  private InputStream stream;
  private HttpConnection connection;
  /**
   * -1 means no HTTP failure is recorded; it is set only when the server answers with a status
   * other than 200.
   */
  private int responseCode = -1;
  /**
   * -1 means none; tasks set it from the message of a caught IOException.
   */
  private int pendingErrorCode = -1;

  /**
   * Creates new instance of Downloader class
   * 
   * @param listener Download listener
   */
  public Downloader(DownloadListener listener) {
    this.listener = listener;
  }

  /**
   * Opens the connection for downloading.
   * 
   * @param spec Specifies the URL to be opened.
   */
  public final void open(String spec) {
    try {
      connection = (HttpConnection) Connector.open(spec);
      // Set before getResponseCode, because that call sends the request and request headers can no
      // longer be added after it.
      connection.setRequestProperty("x-nnapi-version", "1.3.12");

      if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
        // Kept so notifyPending can report it. notifyPending checks this code before the pending
        // error code, so it wins over anything a task later parses from this exception's message.
        responseCode = connection.getResponseCode();
        throw new IOException("Failed to download file: " + connection.getResponseCode() + " - "
            + connection.getResponseMessage());
      }

      reader = new CountingInputStream(connection.openInputStream());

    } catch (Throwable throwable) {
      // Release what was opened before the failure.
      FileUtil.closeQuietly(reader);
      FileUtil.closeQuietly(connection);
      // Lets the IOException leave open even though open declares no throws clause.
      throw rethrow(throwable);
    }
  }

  /**
   * Reads the whole body into memory in 1 KB chunks. The finally block closes the buffer, the
   * reader and the connection whether the copy succeeded or failed; output is still null if open
   * threw.
   */
  final byte[] download(String spec) throws IOException {
    ByteArrayOutputStream output = null;
    try {
      open(spec);
      output = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int bytesRead;
      while (true) {
        bytesRead = reader.read(buffer);
        if (bytesRead == -1) {
          break;
        }
        output.write(buffer, 0, bytesRead);
      }
      return output.toByteArray();
    } finally {
      FileUtil.closeQuietly(output);
      FileUtil.closeQuietly(reader);
      FileUtil.closeQuietly(connection);
    }
  }

  /**
   * Cancels the downloading.
   */
  public final void cancel() {
    // The flag is set before anything is closed, so a task whose read fails because of these
    // closes sees cancelled in its catch block and stays silent.
    cancelled = true;
    if (stream != null) {
      FileUtil.closeQuietly(stream);
    }

    if (reader != null) {
      FileUtil.closeQuietly(reader);
    }

    if (connection != null) {
      FileUtil.closeQuietly(connection);
    }
  }

  /**
   * Takes the number in front of the first "-Error" marker. For example, "403 -Error: denied"
   * gives breakPos 4, and the trimmed prefix "403" parses to 403. A marker at position 0, a
   * missing marker, a non-numeric prefix or a null message all give -1.
   */
  private static int parseErrorCode(String message) {
    int breakPos;
    int errorCode = -1;
    try {
      if ((breakPos = message.indexOf("-Error")) > 0) {
        errorCode = Integer.parseInt(message.substring(0, breakPos).trim());
      }
    } catch (Exception ignored) {
    }
    return errorCode;
  }

  static boolean isCancelled(Downloader owner) {
    return owner.cancelled;
  }

  /**
   * Reports at most one status per call. A recorded HTTP code goes first, as (code, -1); otherwise
   * a pending error goes as (-1, code); otherwise (-1, -1) is sent. Whichever code was reported is
   * reset to -1.
   */
  static void notifyPending(Downloader owner) {
    if (owner.responseCode != -1) {
      owner.listener.onStatus(owner.responseCode, -1);
      owner.responseCode = -1;
      return;
    }

    if (owner.pendingErrorCode != -1) {
      owner.listener.onStatus(-1, owner.pendingErrorCode);
      owner.pendingErrorCode = -1;
      return;
    }

    owner.listener.onStatus(-1, -1);
  }

  static DownloadListener getListener(Downloader owner) {
    return owner.listener;
  }

  static int setPendingError(Downloader owner, int errorCode) {
    owner.pendingErrorCode = errorCode;
    return owner.pendingErrorCode;
  }

  static int parseErrorCodeOf(String message) {
    return parseErrorCode(message);
  }

  static CountingInputStream getReader(Downloader owner) {
    return owner.reader;
  }

  static File setFile(Downloader owner, File newFile) {
    owner.file = newFile;
    return owner.file;
  }

  static File getFile(Downloader owner) {
    return owner.file;
  }

  static HttpConnection getConnection(Downloader owner) {
    return owner.connection;
  }

  static InputStream setStream(Downloader owner, InputStream stream) {
    owner.stream = stream;
    return owner.stream;
  }

  static InputStream getStream(Downloader owner) {
    return owner.stream;
  }

  /**
   * Rethrows the given throwable without declaring it.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
