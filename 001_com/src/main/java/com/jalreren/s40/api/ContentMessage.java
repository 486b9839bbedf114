/*
 * Builds the event objects used by the content code. Each factory creates one concrete subclass,
 * sets its numeric type, and returns null when the required input is null or empty or when it does
 * not accept the type code given. Node messages accept codes 1, 2 and 3, timed text accepts 5, 7
 * and 15, and plain text accepts 4, 6 and 16. The other builders fix their own code: 8 for file,
 * 12 for photo, 9 for named, 10 and 11 for node events, 13 or 20 for flagged, 14 and 19 for empty,
 * and 18 for the network code.
 */
package com.jalreren.s40.api;

import java.util.Hashtable;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.sync.PhoneNumber;
import com.jalreren.s40.data.ViberNotification;

abstract class ContentMessage
{	
	/**
	 * The factory sets this right after construction, and it stays 0 until then.
	 */
	protected int type = 0;
	protected Hashtable params = new Hashtable();
	
	protected static ContentMessage createWithNode(int type, Message source)
	{
		return createWithNodeCount(type, source, 0);
	}

	/**
	 * Only code 2 keeps itemCount; codes 1 and 3 drop it.
	 */
	protected static ContentMessage createWithNodeCount(int type, Message source, int itemCount)
	{
		NodeMessage message = null;
		if (source != null)
		{
			switch(type)
			{
				case 1:
				case 3:
					message = new NodeMessage(source);
					message.type = type;
					break;
				case 2:
					message = new NodeMessage(source, itemCount);
					message.type = type;
					break;
			}
		}
		return message;
	}
	
	protected static ContentMessage createWithName(int type, String string, long id)
	{
		// Passes an empty table so that createWithParams always receives a non-null map.
		return createWithParams(type, string, id, new Hashtable(0));		
	}
	
	protected static ContentMessage createWithParams(int type, String string, long id, Hashtable params)
	{
		TimedTextEvent message = null;
		if (string != null && string.length() > 0)
		{
			switch(type)
			{
				case 5:
				case 7:
				case 15:
					message = new TimedTextEvent(string, id, params);
					message.type = type;
					break;
			}
		}
		return message;
	}
	
	protected static ContentMessage createWithString(int type, String string)
	{
		TextEvent message = null;
		if (string != null && string.length() > 0)
		{
			switch(type)
			{
				case 4:
				case 6:
				case 16:
					message = new TextEvent(string);
					message.type = type;
					break;
			}
		}
		return message;
	}
	
	protected static ContentMessage createFile(ViberNotification info)
	{
		FileMessage message = null;
		if (info != null)
		{
			message = new FileMessage(info);
			message.type = 8;
		}
		return message;
	}
	
	protected static ContentMessage createPhoto(PhoneNumber source)
	{
		PhotoMessage message = null;
		if (source != null)
		{
			message = new PhotoMessage(source);
			message.type = 12;	
		}
		return message;
	}
	
	protected static ContentMessage createNamed(String string, long id)
	{
		NamedMessage message = null;
		if (string != null && string.length() > 0)
		{
			message = new NamedMessage(string, id);
			message.type = 9;
		}
		return message;
	}
	
	protected static ContentMessage createNode(Message source)
	{
		MessageEvent message = null;
		if (source != null)
		{
			message = new MessageEvent(source);
			message.type = 10;
		}
		return message;
	}
	
	protected static ContentMessage createNodeWithCount(Message source, int value)
	{
		MessageStatusEvent message = null;
		if (source != null)
		{
			message = new MessageStatusEvent(source, value);
			message.type = 11;
		}
		return message;
	}
	
	/**
	 * A non-empty path selects ExtraEvent with type 20, otherwise TimedEvent with type 13. Without
	 * a non-empty string, neither is built.
	 */
	protected static ContentMessage createFlagged(String path, String string, boolean boolValue)
	{
		TimedEvent message = null;
		if (string != null && string.length() > 0)
		{
			if (path != null && path.length() > 0)
			{
				message = new ExtraEvent(string, path, boolValue);
				message.type = 20;
			}
			else
			{
				message = new TimedEvent(string, boolValue);
				message.type = 13;
			}
		}
		return message;
	}
	
	protected static ContentMessage createEmpty()
	{
		EmptyMessage message = new EmptyMessage();
		message.type = 14;
		return message;
	}
	
	/**
	 * Differs from createEmpty only in its type code, 19 instead of 14.
	 */
	protected static ContentMessage createEmptyAlt()
	{
		EmptyMessage message = new EmptyMessage();
		message.type = 19;
		return message;
	}
	
	protected static ContentMessage createCode(int networkCode)
	{
		CountEvent message = new CountEvent(networkCode);
		message.type = 18;
		return message;
	}
}
