package com.jalreren.s40.viberapi;

/**
 *  Factory to get Viber API instance.
 */
public class ViberAPIFactory {

	/**
	 * Always returns the ViberAPIImplementation singleton.
	 */
	public static IViberAPI getViberAPI () {
		return ViberAPIImplementation.getInstance ();
	}
}
