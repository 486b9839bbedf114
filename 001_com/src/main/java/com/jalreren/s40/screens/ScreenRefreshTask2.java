/*
 * Initializes the setup screen and then disables its category bar, as one task for a runner.
 */
package com.jalreren.s40.screens;

final class ScreenRefreshTask2
implements Runnable
{
	private final SetupScreen screen;

	ScreenRefreshTask2(SetupScreen screen)
	{
		this.screen = screen;
	}

	public final void run()
	{
		SetupScreen.initialize(this.screen);
		this.screen.disableCategoryBar();
	}
}
