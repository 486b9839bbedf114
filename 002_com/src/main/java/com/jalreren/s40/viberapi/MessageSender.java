/*
 * Keeps one process-wide queue of IMessage objects and sends them one at a time, in the order
 * queued, on a background thread. sendMessage queues a message and starts a worker when none is
 * running; the worker takes messages from the front and calls send outside the lock, and when the
 * queue is empty it clears inProgress and ends. cancelMessage and stop take messages out of the
 * queue and call cancel on them. The queue, inProgress and sendingThread are all read and written
 * under the lock on messages.
 */
package com.jalreren.s40.viberapi;

import java.util.Vector;

final class MessageSender 
{
    /**
     * volatile so the instance built inside the double-checked lock in getInstance is seen fully
     * built by other threads.
     */
    private static volatile MessageSender instance = null;
    private Vector messages = new Vector();
    private boolean inProgress = false;
    private Thread sendingThread = null;
	
    private MessageSender()
    {
    
	}
    
    public static MessageSender getInstance()
    {
    	if (instance == null) 
        {
    		synchronized(MessageSender.class) 
            {
    			if (instance == null) 
                {
    				MessageSender inst = new MessageSender();
    				instance = inst;
    			}
    		}
    	}
    	return instance;
    }
    
    public void sendMessage(final IMessage aMessage)
    {
        if (aMessage == null)
        {
            return;
        }
        
        synchronized (messages) 
        {
            // contains uses equals, so a message equal to one already queued is not added again.
            if (!messages.contains(aMessage)) 
            {
                messages.addElement(aMessage);
            } 
            // The worker clears inProgress under this same lock before it returns, so a message
            // queued after that point always gets a new worker.
            if (!inProgress || sendingThread == null || !sendingThread.isAlive()) 
            {
                inProgress = true;
                sendingThread = new Thread()
                {
                	public void run() 
                    {
                		sendMessages();
                	}
                };
                sendingThread.start();
            }
        }
    }
    
    public void cancelMessage(final IMessage aMessage)
    {
        if (aMessage != null)
        {
            synchronized (messages)
            {
                // Because duplicates are never queued, at most one element matches.
                for (int i = 0; i < messages.size(); ++i)
                {
                    IMessage queuedMessage = (IMessage)messages.elementAt(i);
                    if (aMessage.equals(queuedMessage)) 
                    {
                        messages.removeElementAt(i);
                        queuedMessage.cancel();
                    }
                }
            }
        }
    }
    
    public void stop()
    {
        IMessage[] msgs = null;
        
        synchronized (messages)
        {
            if (!messages.isEmpty())
            {
                msgs = new IMessage[messages.size()];
                messages.copyInto(msgs);
                messages.removeAllElements();
            }
        }
        
        // cancel runs after the lock is released, so cancel callbacks cannot hold up sendMessage
        // or the worker. A message the worker has already taken is not cancelled.
        if (msgs != null) 
        {
            for (int i = 0; i < msgs.length; ++i) {
                if (msgs[i] != null)
                {
                    msgs[i].cancel();
                }
            }
        }
    }
    
    final void sendMessages()
    {
        while(true) 
        {            
            IMessage msg = null;
            
            synchronized (messages) 
            {
                if (messages.isEmpty())
                {
                    // The queue is empty, sending has finished
                    inProgress = false;
                    return;
                }
                msg = (IMessage)messages.elementAt(0);
                // Removes the first equal element, which is the one at index 0.
                messages.removeElement(msg);
            }
            
            if (msg != null) 
            {
                try 
                {
                    msg.send();
                } 
                catch (Exception ex) 
                {
                    System.out.println("MessageSender: failed to send message: " + ex);
                }
            }
        }
    }
    
    /**
     * send runs on the worker thread; cancel runs on the thread that called cancelMessage or stop.
     */
    public static interface IMessage
    {
        void send();
        void cancel();
    }
    
}
