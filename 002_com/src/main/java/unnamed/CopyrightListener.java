package unnamed;

/**
 *
 * Callbacks for the outcome of loading the copyrights.
 */
public interface CopyrightListener {

    /**
     * Notifies a listener of failed loading of copyrights.
     *
     * @param error a Throwable detailing the loading failure.
     */
    public void onError2(Throwable error);

    /**
     * Notifies a listener of successful loading of copyrights.
     */
    public void onLoaded();
}
