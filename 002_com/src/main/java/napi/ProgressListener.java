/*
 * Callback pair for reporting progress as a count out of a total, then completion.
 */
package napi;

public interface ProgressListener {
    void onProgress(final int progress, final int total);
    
    void onComplete();
}
