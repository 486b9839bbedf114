/*
 * Appends non-null values through Node links, keeping head, tail and a size count, and hands out a
 * cursor from iterator. Every method synchronizes on the list.
 */
package app;

public final class NodeList {
    Node head;
    private Node tail;
    private int size;
    private ListCursor cursor = null;

    public NodeList() {
        clear();
    }

    public final synchronized int getSize() {
        return this.size;
    }

    private synchronized void clear() {
        this.head = null;
        this.tail = null;
        this.size = 0;
        this.cursor = null;
    }

    public final synchronized boolean contains(Object obj) {
        Object value = obj;
        NodeList self = this;
        Node n = self.head;
        // Walks from the head using each stored value's equals and stops at the first match.
        while (n != null && !n.value.equals(value)) {
            n = n.next;
        }
        if (n != null) {
            return true;
        }
        return false;
    }

    /**
     * Rejecting null lets a null from ListCursor.next mean the end; the first value added also
     * becomes head.
     */
    public final synchronized void add(Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        if (this.tail != null) {
            Node prev = this.tail;
            Object obj2 = obj;
            this.tail = new Node(prev, obj, null);
        } else {
            this.tail = new Node(obj);
        }
        this.size++;
        if (this.head == null) {
            this.head = this.tail;
        }
    }

    /**
     * Each call returns a fresh cursor that starts before the head and replaces the stored one.
     */
    public final synchronized ListCursor iterator() {
        if (this.cursor != null) {
            this.cursor.isLocked();
        }
        this.cursor = new ListCursor(this);
        return this.cursor;
    }
}
