package app;

/**
 * XMPP-specific immutable class for representing jabber ids. 
 * Jid consists of three parts: node, domain and resource 
 * name. Has the following shape: node@domain/resource
 * Note the "/" character separating the domain from the resource.
 * The resource part is optional; JIDs without it represent bare 
 * JIDs. JID is case-sensitive 
 * except the node and domain names which are case-insensitive. 
 * JIDs are objects of this class.
 */
final public class Jid {

    final String node;
    final String domain;
    private final String resource;

    /**
     * Constructs a JID from a string of the form node@domain/resource.
     *
     * @param text Jabber ID string
     * @throws IllegalArgumentException if the string is not a valid JID
     */
    public Jid(final String text) {
        if ( text == null ) {
            throw new IllegalArgumentException( "JID not valid: JID cannot be null" );
        } else {
            // The node is everything before the first '@' that precedes any '/'. Absent such '@' means no node.
            int rp = text.indexOf('@');
            if (rp != -1 && text.indexOf('/') != -1 && rp > text.indexOf('/')) rp = -1;
            this.node = rp != -1 ? text.substring(0, rp) : null;
            final int sm1 = rp != -1 ? rp + 1 : 0;
            
            // The resource is everything after the first '/', even if an '@' comes later: in
            // "a/b@c" the resource is "b@c".
            rp = text.indexOf('/');
            this.resource = rp != -1 ? text.substring(rp + 1) : null;
            
            final int ss = rp != -1 ? rp : text.length();
            
            // No domain void JID allowed
            if (sm1 >= ss) {
                throw new IllegalArgumentException("Malformed JID: " + text);
            }
            this.domain = text.substring(sm1, ss);
        }

        // All lengths not over 255
        if (this.toString().length() > 255) {
            throw new IllegalArgumentException("JID too long (255 max)");
            // Node
        } else if (node != null) {
            // "@example" gives an empty node, which is rejected.
            if (node.length() == 0) {
                throw new IllegalArgumentException("JID not valid (node empty)");
            }
            if (node.length() > 255) {
                throw new IllegalArgumentException("JID not valid (node too long).");
            }
            if (!hasNoForbiddenChars(node)) {
                throw new IllegalArgumentException("JID not valid (node contains illegal characters).");
            }
        }
        
        // Domain
        if (domain == null || domain.length() == 0) {
            throw new IllegalArgumentException("JID not valid (domain empty).");
        }
        if (domain.length() > 255) {
            throw new IllegalArgumentException("JID not valid (domain too long).");
        }
        if (!hasNoForbiddenChars(domain)) {
            throw new IllegalArgumentException("JID not valid (domain contains illegal characters).");
        }
        
        // Resource
        if (resource != null) {
            if (resource.length() == 0) {
                throw new IllegalArgumentException("JID not valid (resource empty)");
            }
            if (resource.length() > 255) {
                throw new IllegalArgumentException("JID not valid (resource too long).");
            }
            if (!hasNoControlChars(resource)) {
                throw new IllegalArgumentException("JID not valid (domain contains illegal characters).");
            }
        }
    }

    private static boolean hasNoForbiddenChars(String str) {
        // Spaces of several widths plus the characters " & ' / : < > @ are banned in node and
        // domain.
        final int forbiddenChars[] = new int[] { 0x0020, 0x00a0, 0x1680, 0x2000, 0x2001, 0x2002, 0x2003, 0x2004, 0x2005,
        		0x2006, 0x2007, 0x2008, 0x2009, 0x200a, 0x200b, 0x202f, 0x205f, 0x3000, 0x22, 0x26, 0x27,
        		0x2f, 0x3a, 0x3c, 0x3e, 0x40};
        for (int i = 0; i < forbiddenChars.length; i++) {
            if (str.indexOf(forbiddenChars[i]) != -1) return false;
        }
        if (!hasNoControlChars(str)) return false;
        return true;
    }

    private static boolean hasNoControlChars(String str) {
        int length = str.length();
        for(int i = 0; i < length; i++){
            char c = str.charAt(i);
            // Types 0 - 31, 127 - 159 are not allowed
            if ((c <= 0x1f) || ((c >= 0x7f) && (c <= 0x9f))) {
                return false;
            }
        }
        return  true;
    }

    /**
     * Get the full JID String.
     *
     * @return Whole JID
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        if (node != null) sb.append(node).append('@');
        sb.append(domain);
        if (resource != null) sb.append('/').append(resource);
        return sb.toString();
    }

    /**
     * Return true, if this Jid object is identical to obj.
     *
     * @param object The object to compare with
     * @return true if obj is identical to this object
     */
    public final boolean equals(final Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        final Jid castObject = (Jid)object;
        // Node and domain are compared ignoring case, the resource exactly. hashCode lower-cases
        // the same parts to stay consistent with this.
        return ListCursor.equalsIgnoreCase( castObject.domain, domain ) 
        	&& ListCursor.equalsIgnoreCase(castObject.node, node) 
        	&& ListCursor.equalsObj(castObject.resource, resource);
    }

    /**
     * Return an integer hashcode. This way Jid-objects can be used as
     * keys in containers
     *
     * @return hashcode of the Jid-object
     */
    public final int hashCode(){
        int result = 31 + (domain == null ? 0 : domain.toLowerCase().hashCode());
        result = 31 * result + (node == null ? 0 : node.toLowerCase().hashCode());
        return 31 * result + (resource == null ? 0 : resource.hashCode());
    }

}
