package app;

/**
 * Listener for progress and completion events.
 */
public interface StatusListener {

    /**
     * Notifies progress.
    */
	void onProgress(int progressIndicator, int speed);
	
	/**
	 * Notifies completion.
	 */
	void onComplete();
}
