/*
 * Content event that wraps one PhoneNumber, read back through the static getPhoto accessor.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.sync.PhoneNumber;

final class PhotoMessage
extends ContentMessage
{
	private PhoneNumber photo = null;
	
	PhotoMessage(PhoneNumber source)
	{
		photo = source;
	}
	
	static PhoneNumber getPhoto(PhotoMessage message)
	{
		return message.photo;
	}
}
