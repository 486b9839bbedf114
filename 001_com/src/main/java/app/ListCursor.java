package app;

/**
 * A forward cursor over a NodeList, plus null-safe equality helpers.
 */
public final class ListCursor {
    private NodeList list;
    private Node current;

    public ListCursor() {
    }

    /**
     * True when both are the same reference, both are null, or a.equals(b) holds.
     */
    public static final boolean equalsObj(Object a, Object b) {
        return a == b || (a == null && b == null) || (a != null && a.equals(b));
    }

    public static final boolean equalsIgnoreCase(String a, String b) {
        return a == b || (a == null && b == null) || (a != null && a.equalsIgnoreCase(b));
    }

    ListCursor(NodeList list) {
        this.list = list;
    }

    final synchronized boolean isLocked() {
        return false;
    }

    /**
     * The first call returns the head's value and each later call the next one. null marks the
     * end, which is unambiguous because NodeList.add rejects null; a call after the end starts
     * again at the head.
     */
    public final synchronized Object next() {
        ListCursor self = this;
        if (self.current == null) {
            self.current = self.list.head;
        } else {
            self.current = self.current.next;
        }
        if (this.current == null) {
            return null;
        }
        return this.current.value;
    }
}
