/*
 * Content event holding a Message and a count, both read through static accessors. The
 * one-argument constructor leaves the count at 0.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.data.Message;

final class NodeMessage
extends ContentMessage
{
	private Message node = null;
	private int count = 0;
	
	NodeMessage(Message message)
	{
		node = message;
	}
	
	NodeMessage(Message node, int count)
	{
		this.node = node;
		this.count = count;
	}
	
	static Message getNode(NodeMessage message)
	{
		return message.node;
	}
	
	static int getCount(NodeMessage message)
	{
		return message.count;
	}
}
