/*
 * Downloads a JAR into a temporary file and parses it from there, reporting progress while bytes
 * arrive. The steps run in order: open the HTTP stream, attach the listener to the counting
 * reader, copy all bytes into a recreated temporary file, close the network side, then reopen the
 * file as the stream JARFile reads. Cancellation is checked before starting, after the copy and
 * before notifying. The finally block closes every resource and deletes the temporary file once
 * run ends, including after onJarLoaded returns.
 */
package app;

import com.nokia.mid.impl.jms.core.JARFile;
import com.nokia.mid.impl.jms.file.File;
import com.nokia.mid.impl.jms.file.FileOutputStream;

import java.io.IOException;
import java.io.OutputStream;

import unnamed.JadReader;

final class JarDownloadTask implements Runnable {
  private final Downloader downloader;
  private final String url;

  JarDownloadTask(Downloader downloader, String url) {
    this.downloader = downloader;
    this.url = url;
  }

  public final void run() {
    OutputStream out = null;
    if (Downloader.isCancelled(downloader)) {
      return;
    }

    try {
      downloader.open(url);
      // This must follow open, because open creates the reader that the listener is attached to.
      Downloader.getReader(downloader).startProgress(Downloader.getListener(downloader));
      Downloader.setFile(downloader, JadReader.recreateFile("napi_installer.tmp"));

      File file = Downloader.getFile(downloader);
      out = new FileOutputStream(file, true, false);

      byte[] buffer = new byte[5120];
      int bytesRead;
      while ((bytesRead = Downloader.getReader(downloader).read(buffer)) != -1) {
        out.write(buffer, 0, bytesRead);
      }

      // Closed explicitly so the file is complete before it is reopened for reading; the finally
      // block repeats these closes quietly.
      out.close();
      Downloader.getReader(downloader).close();
      Downloader.getConnection(downloader).close();

      if (Downloader.isCancelled(downloader)) {
        return;
      }

      Downloader.setStream(downloader,
              JadReader.openInputStream(Downloader.getFile(downloader)));
      JARFile jarFile = new JARFile(Downloader.getStream(downloader), null);
      if (!Downloader.isCancelled(downloader)) {
        Downloader.getListener(downloader).onJarLoaded(jarFile);
      }
    } catch (IOException e) {
      if (!Downloader.isCancelled(downloader)) {
        // An HTTP status stored by open takes priority over this parsed code when notifyPending
        // reports.
        Downloader.setPendingError(downloader, Downloader.parseErrorCodeOf(e.getMessage()));
        Downloader.notifyPending(downloader);
      }
    } finally {
      FileUtil.closeQuietly(out);
      FileUtil.closeQuietly(Downloader.getStream(downloader));
      FileUtil.closeQuietly(Downloader.getReader(downloader));
      FileUtil.closeQuietly(Downloader.getConnection(downloader));
      // The temporary file is removed on success, on failure and on early return after
      // cancellation.
      JadReader.deleteFile("napi_installer.tmp");
    }

  }
}
