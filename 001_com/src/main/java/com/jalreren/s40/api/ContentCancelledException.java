/*
 * A checked exception with no fields or constructors of its own; only its type carries meaning.
 */
package com.jalreren.s40.api;

public final class ContentCancelledException
extends Exception
{
	
}
