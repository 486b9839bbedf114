/*
 * Holds a mutable short state that starts at 1. validate accepts only 1, 3 or 4 for the current
 * value, while the static checkState accepts only 0 or 1 for any given value; both throw
 * IllegalArgumentException otherwise.
 */
package napi;

public final class StateHolder {
    public short state;
    
    public StateHolder() {
        this.state = 1;
    }
    
    public void validate() {
        switch (this.state) {
            case 1:
            case 3:
            case 4: {
                return;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
    
    public static final void checkState(final short state) {
        switch (state) {
            case 0:
            case 1: {
                return;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
}
