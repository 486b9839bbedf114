/*
 * A checked exception whose only constructor passes a message to Exception.
 */
package com.jalreren.s40.api;

public class ContentException
extends Exception
{
	public ContentException(String string)
	{
		super(string);
	}
}
