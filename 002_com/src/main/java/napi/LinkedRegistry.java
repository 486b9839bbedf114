/*
 * Thread-safe, insertion-ordered list of non-null objects held in doubly linked StringSplitter
 * nodes, with head, tail and size kept in step by add and unlink. Lookup, containment and removal
 * scan from the head using equals. iterator hands out one cached Cursor, which is reset on each
 * call while it reports ready.
 */
package napi;

public final class LinkedRegistry {
    private int size;
    private StringSplitter tail;
    StringSplitter head;
    private Cursor iterator;
    
    public LinkedRegistry() {
        this.iterator = null;
        this.clear();
    }
    
    public final synchronized int size() {
        return this.size;
    }
    
    private synchronized void clear() {
        this.head = null;
        this.size = 0;
        this.tail = null;
        this.iterator = null;
    }
    
    public final synchronized boolean contains(final Object ob) {
        return this.findNode(ob) != null;
    }
    
    public final synchronized void remove(final Object ob) {
        final StringSplitter node = this.findNode(ob);
        if (node != null) {
            this.unlink(node);
        }
    }
    
    public final synchronized void add(final Object ob) {
        // Null is refused because findNode calls equals on each stored value.
        if (ob == null) {
            throw new NullPointerException();
        }
        if (this.tail != null) {
            // The node returned by append becomes the new tail; duplicates are stored again rather
            // than merged.
            this.tail = this.tail.append(ob);
        }
        else {
            this.tail = new StringSplitter(null, ob, null);
        }
        ++this.size;
        if (this.head == null) {
            this.head = this.tail;
        }
    }
    
    /**
     * Every caller gets the same Cursor object while it stays ready, so overlapping iterations
     * share one Cursor.
     */
    public final synchronized Cursor iterator() {
        if (this.iterator == null || !this.iterator.isReady()) {
            this.iterator = new Cursor(this);
        }
        else {
            this.iterator.reset();
        }
        return this.iterator;
    }
    
    /**
     * Returns the first equal node, so remove takes out only the earliest of several equal
     * entries. It is not synchronized itself and is only called from synchronized methods.
     */
    private StringSplitter findNode(final Object ob) {
        for (StringSplitter current = this.head; current != null; current = current.next) {
            if (current.value.equals(ob)) {
                return current;
            }
        }
        return null;
    }
    
    private synchronized void unlink(final StringSplitter node) {
        final StringSplitter from = node.previous;
        final StringSplitter to = node.next;
        if (from != null) {
            from.next = to;
        }
        if (to != null) {
            to.previous = from;
        }
        if (node == this.head) {
            this.head = to;
        }
        if (node == this.tail) {
            this.tail = from;
        }
        --this.size;
    }
}
