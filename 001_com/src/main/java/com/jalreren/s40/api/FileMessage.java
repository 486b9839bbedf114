/*
 * Content event that wraps one ViberNotification, read back through the static getFile accessor.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.data.ViberNotification;

final class FileMessage
extends ContentMessage
{
	private ViberNotification file = null;
	
	FileMessage(ViberNotification fileInfo)
	{
		file = fileInfo;	
	}
	
	static ViberNotification getFile(FileMessage message)
	{
		return message.file;
	}
}
