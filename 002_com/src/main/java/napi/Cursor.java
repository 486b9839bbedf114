package napi;

/**
 * Steps through the chain of nodes starting at head.head, following next.
 */
public class Cursor {

    LinkedRegistry head;
    StringSplitter current;
    boolean dirty;

    public Cursor() {
    }

    /**
     * Returns true if both objects are equal or both are null.
     */
    public static final boolean equalObjects(Object obj1, Object obj2) {
        // True for the same reference or both null; otherwise obj1.equals(obj2) decides. A null
        // obj1 with a non-null obj2 gives false.
        if (obj1 != obj2 && (obj1 != null || obj2 != null) &&
                (obj1 == null || !obj1.equals(obj2))) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if both strings are equal ignoring case, or both are null.
     */
    public static final boolean equalStrings(String from, String to) {
        // Same null rules as equalObjects, but compared with equalsIgnoreCase.
        if (from != to && (from != null || to != null) &&
                (from == null || !from.equalsIgnoreCase(to))) {
            return false;
        }
        return true;
    }

    Cursor(LinkedRegistry head) {
        this.dirty = false;
        this.head = head;
    }

    /**
     * Resets this iterator back to the beginning.
     */
    synchronized void reset() {
        this.current = null;
        this.dirty = false;
    }

    synchronized boolean isReady() {
        return false;
    }

    /**
     * The first call returns the first node's value; past the end it returns null. The call after
     * that starts again from head.head, because current is null again.
     */
    public synchronized Object advance() {
        if (current == null) {
            current = head.head;
        } else {
            current = current.next;
        }
        return peek();
    }

    Object peek() {
        return current == null ? null : current.value;
    }
}
