/*
 * Value object for a subscription: a subscriber address, app and mod strings, a channel path and a
 * state from 0 to 2. Any field but state may be null, and equals and hashCode both cover all five
 * fields.
 */
package napi;

public final class Subscription {
    private short state;
    private Jid subscriber;
    private String app;
    private String mod;
    private ResourcePath channel;
    
    public Subscription(final Jid subscriber, final String app, final String mod, final short state, final ResourcePath channel) {
        this.subscriber = subscriber;
        this.app = app;
        this.mod = mod;
        this.channel = channel;
        // A state outside 0–2 throws IllegalArgumentException, which ends construction, so no
        // instance with such a state is returned.
        switch (state) {
            case 0:
            case 1:
            case 2: {
                this.state = state;
                return;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Prints the fields in the order state, app, channel, mod, subscriber, using each part's own
     * toString and "null" for missing parts.
     */
    public final String toString() {
        final StringBuffer str = new StringBuffer();
        str.append("Subscription[");
        str.append("state=").append(this.state).append(',');
        str.append("app=").append(this.app).append(',');
        str.append("channel=").append(this.channel).append(',');
        str.append("mod=").append(this.mod).append(',');
        str.append("subscriber=").append(this.subscriber);
        str.append("]");
        return str.toString();
    }
    
    /**
     * Requires the exact same class, then an equal state and pairwise equal subscriber, mod, app
     * and channel.
     */
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final Subscription other = (Subscription)o;
        return this.state == other.state && Cursor.equalObjects(this.subscriber, other.subscriber) && Cursor.equalObjects(this.mod, other.mod) && Cursor.equalObjects(this.app, other.app) && Cursor.equalObjects(this.channel, other.channel);
    }
    
    /**
     * A null subscriber, app, mod or channel hashes as 0, as equals tolerates nulls.
     */
    public final int hashCode() {
        int hash = this.subscriber == null ? 0 : this.subscriber.hashCode();
        hash = hash * 31 + (this.app == null ? 0 : this.app.hashCode());
        hash = hash * 31 + (this.mod == null ? 0 : this.mod.hashCode());
        hash = hash * 31 + this.state;
        hash = hash * 31 + (this.channel == null ? 0 : this.channel.hashCode());
        return hash;
    }
}
