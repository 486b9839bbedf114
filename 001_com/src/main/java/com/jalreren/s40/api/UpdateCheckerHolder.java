/*
 * Builds the single UpdateChecker when this class is first initialised.
 */
package com.jalreren.s40.api;

final class UpdateCheckerHolder
	{
	  public static UpdateChecker instance = new UpdateChecker((byte) 0);
	}
