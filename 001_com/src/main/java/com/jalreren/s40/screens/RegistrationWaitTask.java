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
			// Wait until the waiting screen is on display before showing this screen again
			while(!WaitingScreen.isShowing())
			{
				try
				{
					Thread.sleep(100L);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			screen.disableCategoryBar();
		}
	}
}
