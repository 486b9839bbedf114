package app;

import com.nokia.mid.impl.jms.core.JADFile;
import com.nokia.mid.impl.jms.core.JARFile;

/**
 * Interface to handle various download events:
 * <ul>
 * <li>Progress of download changed
 * <li>Download failed
 * <li>When JAR / JAD download completed successfully
 * </ul>
 */
public interface DownloadListener {
  /**
   * Invoked when the progress of the download has changed
   * 
   * @param progress progress of the download
   */
  public void onProgress(int progress);

  /**
   * Invoked when an error occurs while downloading the JAR or JAD file
   * 
   * @param responseCode response code received from HTTP server. If no response code received, then
   *        it is a -1.
   * @param errorCode error code parsed from the error message, or -1
   */
  public void onStatus(int responseCode, int errorCode);

  /**
   * Invoked when JAD file is loaded
   * 
   * @param jadFile JADFile object
   * @param fileSize size of the JAD file in bytes
   */
  public void onJadLoaded(JADFile jadFile, int fileSize);

  /**
   * Invoked when JAR is downloaded.
   * 
   * @param jarFile JARfile object
   */
  public void onJarLoaded(JARFile jarFile);
}
