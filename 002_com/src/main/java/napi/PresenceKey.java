/*
 * Key made of a bare address and a type from 0 to 5. The constructor drops any resource, so
 * "a@b/phone" and "a@b/desk" with the same type give equal keys and equal hash codes.
 */
package napi;

public final class PresenceKey {
    private Jid owner;
    private short type;
    
    public PresenceKey(final Jid jid, final short type) {
        if (jid == null) {
            throw new NullPointerException();
        }
        final StringBuffer sb = new StringBuffer();
        if (jid.node != null) {
            sb.append(jid.node).append('@');
        }
        sb.append(jid.domain);
        // Rebuilding through the Jid constructor validates the bare address again.
        this.owner = new Jid(sb.toString());
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
                this.type = type;
                return;
            }
            // Any type outside 0–5 throws IllegalArgumentException; a null jid has already thrown
            // NullPointerException.
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
    
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        final PresenceKey other = (PresenceKey)obj;
        return this.type == other.type && Cursor.equalObjects(this.owner, other.owner);
    }
    
    public final int hashCode() {
        return ((this.owner == null) ? 0 : this.owner.hashCode()) * 31 + this.type;
    }
}
