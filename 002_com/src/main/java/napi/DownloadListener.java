package napi;

import com.nokia.mid.impl.jms.core.JADFile;
import com.nokia.mid.impl.jms.core.JARFile;

/**
 * Interface that receives notifies during download.
 */
public interface DownloadListener {
    /**
     * Called with the download progress.
     * @param percent the progress value
     */
    public void onProgress(int percent);
    /**
     * Called when the JAD has been downloaded and a JADFile instance decoded.
     * This is called outside the user interface thread.
     * @param jad the downloaded JAD file information.
     * @param jadSize the size of the JAD download
     */
    public void onJadDownloaded(JADFile jad, int jadSize);
    /**
     * Called when the JAR has been downloaded and a JARFile instance opened.
     * This is called outside the user interface thread.
     * @param jar the downloaded JARFile instance
     */
    public void onJarDownloaded(JARFile jar);
    /**
     * Called when an error occurs.
     * This is called outside the user interface thread.
     * @param code the HTTP response code, or 1 for other failures
     */
    public void onError(int code);
}
