/*
 * Keeps notifications both in a newest-first in-memory list and as DataString entries in a file in
 * the private file directory, all through one lazily created shared instance. The constructor
 * loads the file, parses its entries into notification objects and sorts them; if nothing loads,
 * it writes an empty versioned data set. Adds and deletes update the list, and the saved entries
 * where that applies, under syncObj, then rewrite the whole file.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.util.DataString;
import com.jalreren.s40.util.DataVector;
import com.jalreren.s40.util.FileUtils;
import com.jalreren.s40.util.IComparator;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.SimpleSortingVector;

import java.util.Vector;

class NotificationsStorage 
{
	/**
	 * Appended to the private directory path to form the storage file name.
	 */
	private static final long NOTIF_STORE_KEY = 3932490684557408340L;
    private static final int DATA_VERSION = 0x00000001;
    // persistence data types:
    private static final int NOTIFICATION_DATA = 0x00000000;
	
	/**
	 * Volatile, so the double-checked creation in getInstance publishes a fully built object.
	 */
	private static volatile NotificationsStorage instance = null;
	
    /**
     * Raw DataString entries as read from or written to the file; entries of unsupported types
     * stay here even though they are never shown.
     */
    private Vector savedData = null;
    /**
     * Guards notifications, savedData and the file writes.
     */
    private Object syncObj = new Object();
	
	private String fname;
	
    private SimpleSortingVector notifications; //List of ViberNotification
    
    private static void out(String str) 
    {
		Logger.print(str);
	}
    
    private NotificationsStorage()
    {
    	out("NotificationsStorage()");
    	notifications = new SimpleSortingVector();
    	// The code calls reSort itself after loading and after each insert.
    	notifications.setSort(false);
    	// Orders by descending time: for times 100 and 200, a is -100, so 1 is returned and the
    	// 200 entry sorts first. Null arguments throw ClassCastException.
    	notifications.setSortComparator(new IComparator()
    	{
			public int compare(Object o1,Object o2)
			{
				if( null != o1 && null != o2 )
				{
					ViberNotification not1 = (ViberNotification)o1;
					ViberNotification not2 = (ViberNotification)o2;
					
					long a = not1.getTime() - not2.getTime();
		
					if (a < 0)
						return (1);
					
					if (a > 0)
						return (-1);
					
					return (0);
				}
				
				throw new ClassCastException();
			}
    	});
        try
        {
            // The private file directory property from the file connection API, followed by the
            // numeric key.
            fname = System.getProperty("fileconn.dir.private")+ NOTIF_STORE_KEY;
            Vector tempData = FileUtils.readFromFile( fname );
            if (tempData != null && tempData.size() > 0)
            {
                savedData = tempData;
                parseData();
            }
        }        
        catch (Exception e)
        {
        	out("NotificationsStorage: error: " + e.toString());
        }
        
        // Reached when the file was empty, missing or unreadable; saving an empty versioned set
        // creates the file.
        if (savedData == null)
        {
        	DataVector vector = new DataVector(DATA_VERSION);
        	savedData = vector.getData();

            try 
            {
                save();
            }
            catch (Exception e)
            {
            	out("NotificationsStorage: failed to init storage: " + e);
            }
        }
    }
    
	static Class storageClass;
    public static NotificationsStorage getInstance()
    {
		// Double-checked locking on the Class object, which is looked up by name once and cached
		// in storageClass.
		if (instance == null)
        {
			Class tempClass = storageClass;
			if (tempClass == null)
			{
				try 
				{
					tempClass = Class.forName("com.jalreren.s40.data.NotificationsStorage");
				}
				catch (ClassNotFoundException ex) 
				{
					throw new NoClassDefFoundError(ex.getMessage());
				}
				
				storageClass = tempClass;
			}
			
            synchronized (tempClass)
            {
                if (instance == null)
                {
                    instance = new NotificationsStorage();
                }
            }
        }
        return instance;
    }

	
    private void parseData()
	{
		synchronized (syncObj)
		{
			if (savedData != null)
			{
				for (int i = 0; i < savedData.size(); i++)
				{
					// A failure on one entry is logged and the loop moves on, so one corrupt
					// record does not stop loading.
					try 
		            {
		                DataString dataSet = (DataString)savedData.elementAt(i);
	                    ViberNotification notification = null;
		                
	                    switch(dataSet.getType())
	                    {
		                    case NOTIFICATION_DATA:
		                        notification = ViberNotification.parseNotification(dataSet);
		                        if (notification != null)
		                        {
		                            notifications.addElement(notification);
		                        }
		                    	break;
		                    	
		                    default: 
		                    	// Unsupported type
	                    }
		            }
					catch (Exception e)
					{
                        out("NotificationsStorage: parseData: " + e.toString()); 
                    }
				}
				
				// Sorted once, after all entries have been added.
				notifications.reSort();
			}
		}
	}
    
    private void save()
    {
    	synchronized (syncObj)
		{
			try
			{
				// Writes the whole vector each time; a failure is only logged, and the in-memory
				// data stays changed.
				FileUtils.writeToFile( fname , savedData);
			}
			catch(Exception e)
			{
				out("NotificationsStorage: save: " + e.toString());
			}
		}
    }
	
	public void addNotification(ViberNotification newNot)
	{
		if (newNot != null)
		{
			synchronized (syncObj)
			{
				// Read notifications are ignored entirely.
				if (newNot.getIsRead() == false)
				{
					ViberNotification temp = null;
					
					// Stops at the first notification for the same contact: a different type is
					// removed and the new one inserted, while the same type keeps the existing one
					// in the list and the new one is not inserted.
					for (int i = 0; i < notifications.size(); i++)
					{
						temp = (ViberNotification)notifications.elementAt(i);
						if(newNot.sameContact(temp))
						{
							if (temp.getType() != newNot.getType())
							{
								notifications.removeElementAt(i);
								temp = null;
							}
							break;
						}
						else
							temp = null;
					}
					
					if (temp == null)
						notifications.insertElementAt(newNot, 0);
					
					// Resorted after the insert at index 0, so the list stays newest first.
					notifications.reSort();
					
					// The serialized form is appended to savedData and the file rewritten whenever
					// one is produced.
					DataString serializedNotification = newNot.createSerializedNotification(NOTIFICATION_DATA);
					
					if (serializedNotification != null && savedData != null)
					{
						savedData.addElement(serializedNotification);
						
						save();
					}
				}
			}
		}
	}
	
	public void deleteNotification(ViberNotification notification)
    {
		if (notification != null)
		{
			synchronized (syncObj)
			{
	        	// The stored entry is removed only when the object was actually in the list;
	        	// savedData finds it through removeElement.
	        	if (notifications.removeElement(notification) && savedData != null)
	        	{
	        		savedData.removeElement(notification.getSerializedNotification());
	        		
	        		save();
	        	}
			}
		}
    }
	
	public boolean deleteNotification(String phoneNumber)
    {
		if (phoneNumber == null || phoneNumber.length() == 0)
			return false;
		
        boolean updated = false;
        ViberNotification temp = null;
        
        synchronized (syncObj)
    	{
        	// The index advances only when nothing is removed, because a removal shifts the next
        	// element into position i.
        	for (int i = 0; i < notifications.size();)
        	{
        		// Only contact join notifications (type 1) match, and numbers are compared with
        		// ContactManager.isSimilarNumbers rather than by exact equality.
        		temp = (ViberNotification)notifications.elementAt(i);
	        	// type 1: contact join notification
	        	if (temp.getType() == 1 && 
	        		ContactManager.isSimilarNumbers(((ContactJoinNotification)temp).getPhoneNumber(), phoneNumber))
	        	{
	        		notifications.removeElement(temp);
	        		if (savedData != null)
	                {
		        		savedData.removeElement(temp.getSerializedNotification());
		        		updated = true;
	                }
	        	}
	        	else
	        		i++;
        	}
        	
        	if (updated)
    		{
				save();
    		}
    	}
		
		// True only when at least one stored entry was removed and the file rewritten.
		return updated;
    }
	
	public boolean deleteAllNotifications()
	{
		boolean updated = false;
		
		synchronized (syncObj)
    	{
	    	// Returns false without touching the file when the list is already empty.
	    	if (notifications.isEmpty() == false)
	    	{
	    		notifications.removeAllElements();
	    		updated = true;
	    		
	    		if (savedData != null)
		        {
			    	savedData.removeAllElements();
			    	save();
		        }
	    	}
    	}
    	
    	return updated;
    }
    
    public ViberNotification[] getAllNotifications()
    {
    	ViberNotification[] nots = null;
    	
    	synchronized (syncObj)
    	{
	    	// The copy is made under the lock, so callers can iterate it while other threads
	    	// change the list.
	    	nots = new ViberNotification[notifications.size()];
	        notifications.copyInto(nots);
    	}
        
        return nots;
    }
	
	public boolean setIsReadForNotification(String phoneNumber)
	{
		// Marking a number as read deletes its contact join notifications and returns the same
		// result.
		return deleteNotification(phoneNumber);
	}

	public ViberUpdateNotification getUpdateNotification()
	{
		ViberUpdateNotification updateNotification = null;
		
		synchronized (syncObj)
    	{
			// Because the list is newest first, this finds the most recent update notification
			// (type 0), or returns null.
			for (int i = 0; i < notifications.size(); i++)
			{
				ViberNotification notification = (ViberNotification)notifications.elementAt(i);
				// type 0: update notification
				if (notification.getType() == 0)
				{
					updateNotification = (ViberUpdateNotification)notification;
					break;
				}
			}
    	}
		
		return updateNotification;
	}
	
}
