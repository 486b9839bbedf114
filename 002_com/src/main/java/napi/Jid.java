/*
 * Parses and validates an address of the form node@domain/resource, where node and resource are
 * optional, and keeps the three parts for printing, comparison and hashing. The constructor splits
 * the string first, then checks the rebuilt string's length, then checks each part for emptiness,
 * length and forbidden characters. It throws IllegalArgumentException on the first failure.
 * PresenceKey reads node and domain directly to build an address without a resource.
 */
package napi;

public final class Jid {
    /**
     * Package-visible so other classes here can rebuild the bare address; null when the string has
     * no node part.
     */
    final String node;
    final String domain;
    private final String resource;
    
    /**
     * Splits at the first '/' and at the first '@' before it; an '@' after the '/' belongs to the
     * resource. The whole JID and each part are capped at 255 chars.
     */
    public Jid(final String string) {
        if (string == null) {
            throw new IllegalArgumentException("JID not valid: JID cannot be null");
        }
        // For "user@host/res@x", at is 4 and slash is 9, giving node "user", domain "host" and
        // resource "res@x". For "host/a@b" the '@' comes after the '/', so at is reset to -1 and
        // the node is null.
        int at = string.indexOf(64);
        if (at > string.indexOf(47) && string.indexOf(47) != -1) {
            at = -1;
        }
        if (at != -1) {
            this.node = string.substring(0, at);
        }
        else {
            this.node = null;
        }
        final int slash;
        if ((slash = string.indexOf(47)) != -1) {
            this.resource = string.substring(slash + 1);
        }
        else {
            this.resource = null;
        }
        final int from = (at != -1) ? (at + 1) : 0;
        final int to = (slash != -1) ? slash : string.length();
        // An empty domain slot, as in "user@/r" or "/r", makes from reach to and is rejected here.
        if (from >= to) {
            throw new IllegalArgumentException("Malformed JID: " + string);
        }
        this.domain = string.substring(from, to);
        // Runs on the rebuilt form, so the separators count toward the 255 limit.
        if (this.toString().length() > 255) {
            throw new IllegalArgumentException("JID too long (255 max)");
        }
        String current;
        if ((current = this.node) != null) {
            if (current.length() == 0) {
                throw new IllegalArgumentException("JID not valid (node empty)");
            }
            if (current.length() > 255) {
                throw new IllegalArgumentException("JID not valid (node too long).");
            }
            if (!hasNoProhibitedChars(current)) {
                throw new IllegalArgumentException("JID not valid (node contains illegal characters).");
            }
        }
        if ((current = this.domain) == null || current.length() == 0) {
            throw new IllegalArgumentException("JID not valid (domain empty).");
        }
        if (current != null) {
            if (current.length() > 255) {
                throw new IllegalArgumentException("JID not valid (domain too long).");
            }
            if (!hasNoProhibitedChars(current)) {
                throw new IllegalArgumentException("JID not valid (domain contains illegal characters).");
            }
        }
        if ((current = this.resource) != null) {
            if (current.length() == 0) {
                throw new IllegalArgumentException("JID not valid (resource empty)");
            }
            if (current.length() > 255) {
                throw new IllegalArgumentException("JID not valid (resource too long).");
            }
            if (!hasNoControlChars(current)) {
                throw new IllegalArgumentException("JID not valid (domain contains illegal characters).");
            }
        }
    }
    
    /**
     * Returns false if str contains any code point from the list, and otherwise applies the
     * control-character check as well. Node and domain therefore face both tests, while the
     * resource faces only the second.
     */
    private static boolean hasNoProhibitedChars(final String str) {
        final int[] searched = { 32, 160, 5760, 8192, 8193, 8194, 8195, 8196, 8197, 8198, 8199, 8200, 8201, 8202, 8203, 8239, 8287, 12288, 34, 38, 39, 47, 58, 60, 62, 64 };
        for (int i = 0; i < searched.length; ++i) {
            if (str.indexOf(searched[i]) != -1) {
                return false;
            }
        }
        return hasNoControlChars(str);
    }
    
    /**
     * Rejects char values 0–31 and 127–159; every other char passes.
     */
    private static boolean hasNoControlChars(final String string) {
        for (int ch, len = string.length(), i = 0; i < len; ++i) {
            if ((ch = string.charAt(i)) <= 31) {
                return false;
            }
            if (ch >= 127 && ch <= 159) {
                return false;
            }
        }
        return true;
    }
    
    public final String toString() {
        final StringBuffer buffer = new StringBuffer();
        if (this.node != null) {
            buffer.append(this.node).append('@');
        }
        buffer.append(this.domain);
        if (this.resource != null) {
            buffer.append('/').append(this.resource);
        }
        return buffer.toString();
    }
    
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        final Jid other = (Jid)obj;
        return Cursor.equalStrings(other.domain, this.domain) && Cursor.equalStrings(other.node, this.node) && Cursor.equalObjects(other.resource, this.resource);
    }
    
    /**
     * Domain and node are lowercased before hashing, so addresses that differ only in the case of
     * those parts hash alike; the resource hash keeps case.
     */
    public final int hashCode() {
        int result = 1;
        result = 31 * result + ((this.domain == null) ? 0 : this.domain.toLowerCase().hashCode());
        result = 31 * result + ((this.node == null) ? 0 : this.node.toLowerCase().hashCode());
        result = 31 * result + ((this.resource == null) ? 0 : this.resource.hashCode());
        return result;
    }
}
