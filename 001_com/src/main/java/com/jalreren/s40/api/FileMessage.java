package com.jalreren.s40.api;

import com.jalreren.s40.data.FileInfo;

/**
 * Payload wrapping file information; built by createFile with type 12.
 */
final class FileMessage
extends ContentMessage
{
	private FileInfo file = null;
	
	FileMessage(FileInfo fileInfo)
	{
		file = fileInfo;	
	}
	
	static FileInfo getFile(FileMessage message)
	{
		return message.file;
	}
}
