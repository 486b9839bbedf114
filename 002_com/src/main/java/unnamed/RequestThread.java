package unnamed;

/**
 * Auxiliary class running the rest call in a separate thread. Used by async
 * methods.
 */
public final class RequestThread extends Thread {

    private SearchRequestBase task;

    /**
     * constructor for the class.
     *
     * @param task SearchRequestBase containing the rest task to be processed
     */
    public RequestThread(SearchRequestBase task) {
        this.task = task;
    }

    /**
     * Process the given REST task and notify the receiver according with the
     * task result.
     */
    public final void run() {
        // Any Throwable from execute or from notifyComplete, errors included, goes to notifyError.
        // A failing completion callback is therefore followed by an error callback.
        try {
            task.execute();
            task.notifyComplete();
        } catch (Throwable t) {
            task.notifyError(t);
        }
    }
}
