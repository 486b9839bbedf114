/*
 * Callback pair JidIo calls when a NID arrives or is invalidated.
 */
package app;

public interface NidListener {

    void onNidReceived(final String nid);

    void onNidInvalidated();
}
