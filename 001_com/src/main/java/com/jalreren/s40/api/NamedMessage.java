/*
 * Content event holding a name and a numeric id, both read through static accessors that take the
 * message.
 */
package com.jalreren.s40.api;

final class NamedMessage
extends ContentMessage
{
	private String name = null;
	private long id;
	
	NamedMessage(String string, long identifier)
	{
		name = string;
		id = identifier;
	}
	
	static String getName(NamedMessage message)
	{
		return message.name;
	}
	
	static long getId(NamedMessage message)
	{
		return message.id;
	}
}
