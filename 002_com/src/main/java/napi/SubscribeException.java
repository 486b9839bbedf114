/*
 * Thrown when a subscribe reply's status is not OK; the message holds that status.
 */
package napi;

public final class SubscribeException extends Exception {
   public SubscribeException(String message) {
        super(message);
    }
}
