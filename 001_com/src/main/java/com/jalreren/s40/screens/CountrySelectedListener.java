/*
 * Logs the chosen country, stores it on the setup screen and then refreshes the screen's country
 * code, so the refresh runs after the new country is set.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.util.Country;
import com.jalreren.s40.util.FixCallback;
import com.jalreren.s40.util.Logger;

final class CountrySelectedListener
implements FixCallback
{
	private final SetupScreen owner;

	CountrySelectedListener(SetupScreen owner)
	{
		this.owner = owner;
	}

	public final void onFix(Country country)
	{
		Logger.log("INFO", "ISetCountry new " + country);
		SetupScreen.setCountry(owner, country);
		SetupScreen.refreshCountryCode(owner);
	}
}
