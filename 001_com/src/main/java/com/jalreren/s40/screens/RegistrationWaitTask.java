package com.jalreren.s40.screens;

final class RegistrationWaitTask
implements Runnable
{
	private final SetupScreen screen;

	RegistrationWaitTask(SetupScreen screen)
	{
		this.screen = screen;
	}

	public final void run()
	{
		// Refreshes the country code while holding the field's lock, so it does not race with
		// other updates to the field.
		synchronized(SetupScreen.getCountryCodeField(screen))
		{
			SetupScreen.refreshCountryCode(screen);
		}
		if(SetupScreen.isCountryPending(screen))
		{
			// Queued again until the waiting screen queued by commandAction is on display, as
			// that screen is shown by this same serial thread
			if(!WaitingScreen.isShowing())
			{
				com.jalreren.s40.Viber.runSerially(this, "getCurrentCountry()",
						"Unhandled Excpetion occured during run in callSerially thread.", screen);
				return;
			}
			screen.disableCategoryBar();
		}
	}
}
