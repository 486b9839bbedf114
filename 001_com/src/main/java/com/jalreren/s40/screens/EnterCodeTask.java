/*
 * Opens the code entry screen when run; any failure during construction is rethrown as a
 * RuntimeException with describeError's text.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.util.Logger;

final class EnterCodeTask
implements Runnable
{
	EnterCodeTask(SetupScreen screen)
	{
	}

	public final void run()
	{
		try
		{
			new EnterCodeScreen();
		}
		catch(Throwable t)
		{
			throw new RuntimeException(Logger.describeError(t, "SetupScreen", "onRegistrationComplete()", "Unhandled Excpetion occured during run EnterCodeScreen() in callSerially thread."));
		}
	}
}
