/*
 * A content event with no payload, distinguished only by its type code.
 */
package com.jalreren.s40.api;

final class EmptyMessage
extends ContentMessage
{
	EmptyMessage()
	{
		super();
	}
}
