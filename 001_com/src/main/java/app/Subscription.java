/*
 * Value object for a subscription. It holds a subscriber JID, app, mod, channel path and a state
 * limited to 0, 1 or 2, and both equality and hashing cover all five fields, any of which except
 * state may be null.
 */
package app;

final public class Subscription {
	private short state;        
	private Jid subscriber;
	private String app;
	private String mod;
	private ResourcePath channel;

	public Subscription(Jid subscriber, String app, String mod, short state, ResourcePath channel){
		this.subscriber = subscriber;
		this.app = app;
		this.mod = mod;
		this.channel = channel;
		// The fields are assigned before this check, but an out-of-range state still throws, so no
		// object is returned.
		switch(state){
		case 0:
		case 1:
		case 2:
			this.state = state;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	public final String toString() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("Subscription[");
		sbuf.append("state=").append(state).append(',');
		sbuf.append("app=").append(app).append(',');
		sbuf.append("channel=").append(channel).append(',');
		sbuf.append("mod=").append(mod).append(',');
		sbuf.append("subscriber=").append(subscriber);
		sbuf.append("]");
		return sbuf.toString();
	}

	public final boolean equals( final Object object ) {
		if( this == object ) return true;
		if( object == null || getClass() != object.getClass() ) return false;
		Subscription castOther = ( Subscription )object;
		return state == castOther.state && ListCursor.equalsObj(subscriber, castOther.subscriber) 
		&& ListCursor.equalsObj(mod, castOther.mod) && ListCursor.equalsObj(app, castOther.app) 
		&& ListCursor.equalsObj(channel, castOther.channel);
	}

	public final int hashCode() {
		// A null subscriber, app, mod or channel hashes as 0, since the
		// constructor and equals allow null.
		int result = subscriber == null ? 0 : subscriber.hashCode();
		result = result * 31 + (app == null ? 0 : app.hashCode());
		result = result * 31 + (mod == null ? 0 : mod.hashCode());
		// Example: with every reference field null and a state of 2, the running result goes 0, 0,
		// 0, then 2, and ends at 2*31+0 = 62.
		result = result * 31 + state;
		result = result * 31 + (channel == null ? 0 : channel.hashCode());
		return result;
	}

}
