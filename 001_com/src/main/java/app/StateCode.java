/*
 * Two state checks with different accepted sets. validate allows the instance state to be 1, 3 or
 * 4, while checkState allows only 0 or 1; both throw IllegalArgumentException otherwise. The
 * default state 1 passes both checks.
 */
package app;

public final class StateCode {

    public short state = 1;

    public final void validate() {
        switch (this.state) {
        case 1:
        case 3:
        case 4:
            // all is fine
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    public static final void checkState( final short state ) {
        switch (state) {
        case 0:
        case 1:
            // all is ok
            break;
        default:
            throw new IllegalArgumentException();
        }
    }
}
