/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.animations;

public final class CommonTransitions extends Transition {
	private CommonTransitions() {
	}

	public static CommonTransitions createEmpty() {
		return new CommonTransitions();
	}
}
