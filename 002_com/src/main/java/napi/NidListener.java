package napi;

/**
 * This listener informs client about the Nid state changes.
 */
public interface NidListener {

    /**
     * Called when a Nid is received.
     */
    void nidReceived(String nid);

    /**
     * Called when the previously received Nid becomes invalid.
     */
    void nidInvalidated();

}
