/*
 * Runs one JAD download on a worker thread. It fetches the whole file into memory, parses it and
 * hands it to the listener unless the download was cancelled. An empty body, or an IOException
 * while the download is not cancelled, is reported through the downloader's pending-status path.
 */
package app;

import com.nokia.mid.impl.jms.core.JADFile;

import java.io.IOException;

final class JadDownloadTask implements Runnable {
  private final Downloader downloader;
  private final String url;

  JadDownloadTask(Downloader downloader, String url) {
    this.downloader = downloader;
    this.url = url;
  }

  public final void run() {
    if (Downloader.isCancelled(downloader)) {
      return;
    }

    try {
      byte[] data = downloader.download(url);
      if (data.length == 0) {
        // For an empty body this reports a recorded HTTP code if there is one, or else (-1, -1).
        Downloader.notifyPending(downloader);
        return;
      }

      JADFile jadFile = new JADFile(data, null);
      if (!Downloader.isCancelled(downloader)) {
        Downloader.getListener(downloader).onJadLoaded(jadFile, data.length);
      }
    } catch (IOException e) {
      if (!Downloader.isCancelled(downloader)) {
        Downloader.setPendingError(downloader, Downloader.parseErrorCodeOf(e.getMessage()));
        Downloader.notifyPending(downloader);
      }
    }

  }
}
