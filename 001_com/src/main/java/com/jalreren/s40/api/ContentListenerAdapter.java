/*
 * Implements ContentListener with an empty body for every callback it declares, so a subclass
 * starts from a listener that does nothing. Most of these methods are final, so a subclass cannot
 * react to those events at all. Only the node-fetched, file-info, photo-info, item-info and reset
 * callbacks stay open for overriding.
 */
package com.jalreren.s40.api;

import java.util.Hashtable;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.sync.PhoneNumber;
import com.jalreren.s40.data.ViberNotification;

public abstract class ContentListenerAdapter
implements ContentListener
{
	public ContentListenerAdapter()
	{
		
	}
	
	public final void onNameEvent(String string, long value)
	{
		
	}

	/**
	 * This is one of five callbacks left non-final here, so a subclass may override it.
	 */
	public void onNodeFetched(Message value)
	{
		
	}
	
	public final void onNodeSaved(Message value)
	{
		
	}
	
	public final void onNodeEvent(Message value, int number)
	{
		
	}
	
	public void onFileInfo(ViberNotification value)
	{
		
	}
	
	public final void onCancelled(String string)
	{
		
	}
		
	public final void onStarted(String string, long value)
	{
		
	}
	
	public final void onFailure(String string)
	{
		
	}
	
	public final void onFinished(String string, long value)
	{
		
	}
	
	public final void onNodeRemoved(Message value)
	{
		
	}
	
	public final void onNodeUpdated(Message value, int number)
	{
		
	}
	
	public final void onComplete()
	{
		
	}
	
	public void onPhotoInfo(PhoneNumber value) 
	{
		
	}
	
	public final void onPathEvent(String path, String thumbnail, boolean loaded)
	{
		
	}

	public final void onParamsEvent(String path, long packetId, Hashtable params)
	{
		
	}
	
	public final void onMessage(String string)
	{
		
	}
	
	public void onItemInfo(GroupNotification value)
	{
		
	}
	
	public final void onCode(int number)
	{
		
	}
	
	public void onReset()
	{
		
	}
}
