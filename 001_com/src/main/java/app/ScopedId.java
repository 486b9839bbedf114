/*
 * Identifier pairing a bare JID with a kind from 0 to 5. The constructor rebuilds the JID from its
 * node and domain only, so the resource is dropped, and equality and hashing compare just the bare
 * JID and the kind.
 */
package app;

public final class ScopedId {
	
	private Jid              jid;
	private short            kind;

    public ScopedId(Jid jid, short kind) {
    	if (jid == null) throw new NullPointerException();
        StringBuffer sb = new StringBuffer();
        if (jid.node != null) sb.append(jid.node).append('@');
        sb.append(jid.domain);
        // For example, user@host/phone becomes user@host, and parsing it again through the Jid
        // constructor re-runs its validation.
        this.jid = new Jid(sb.toString());
        switch (kind) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            this.kind = kind;
            break;
        default:
            throw new IllegalArgumentException();
        }
    }
    
    public final boolean equals( final Object object ) {
    	if( this == object ) return true;
    	if( object == null || getClass() != object.getClass() ) return false;
    	ScopedId castOther = ( ScopedId )object;
        return kind == castOther.kind && ListCursor.equalsObj(jid, castOther.jid);
    }
    
    public final int hashCode() {
        int result;
        result = (jid == null ? 0 : jid.hashCode());
        result = 31 * result + kind;
        return result;
    }
    
}
