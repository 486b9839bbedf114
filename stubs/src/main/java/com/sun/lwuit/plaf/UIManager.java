/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.plaf;

public class UIManager {
	private static final UIManager INSTANCE = new UIManager();
	private final LookAndFeel lookAndFeel = new LookAndFeel() {
	};

	private UIManager() {
	}

	public static UIManager getInstance() {
		return INSTANCE;
	}

	public LookAndFeel getLookAndFeel() {
		return lookAndFeel;
	}
}
