/*
 * Keeps group notifications in two parallel collections: a newest-first SortedVector of
 * GroupNotification objects for lookups, and a Vector of their DataString forms that is written
 * whole to one private file. The constructor loads the file and rebuilds the objects. Each add or
 * remove changes both collections and then rewrites the file through save.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.util.DataString;
import com.jalreren.s40.util.DataVector;
import com.jalreren.s40.util.FileUtils;
import com.jalreren.s40.util.IComparator;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.SimpleSortingVector;

import java.util.Enumeration;
import java.util.Vector;

public class GroupNotificationStorage 
{
	
	private static final int HISTORY_VERSION = 1;
	
	private Object syncObj = new Object();
	
	private Vector savedHistory = null;
	
	private SortedVector nofications = new SortedVector();
	
	private String fname;
	
	private void out(String line)
	{
		Logger.print("GroupNotificationStorage: "+line);
	}
	
	public GroupNotificationStorage()
	{
		// The file sits in the private file-connection directory under a fixed name, so every
		// instance reads and writes the same history.
		fname = System.getProperty("fileconn.dir.private") + "##GroupNotificationStorage##";
		Vector lines = FileUtils.readFromFile(fname);
		if ((lines != null) && (lines.size() > 0))
		{
			savedHistory = lines;
			parseHistory();
		}
		
		// Reached when the file gave no lines: a fresh DataVector of HISTORY_VERSION becomes the
		// history and is written out at once.
		if (savedHistory == null)
		{
			DataVector contents = new DataVector(HISTORY_VERSION);
			savedHistory = contents.getData();
		
			try
			{
				save();
			}
			catch (Exception e)
			{
				out("ConversationHistoryMgr: failed to init storage: " + e);
			}
		}
		
	}
	
	private void parseHistory()
	{	
		synchronized (syncObj)
		{	
			if (savedHistory != null)
			{			
				for(int i = 0; i < savedHistory.size(); i++)
				{	
					// A bad entry is logged and skipped, so one corrupt record does not stop the
					// rest from loading.
					try
					{
						DataString settingsSet = (DataString)savedHistory.elementAt(i);
						
						GroupNotification notif = GroupNotification.parseNotification(settingsSet);
						nofications.addElement(notif);
					}
					catch (Exception e)
					{		
						out("exception while parse history: " + e.toString());
					}
				}
				
				// Sorts once after the loop rather than per element, putting the whole loaded set
				// newest first.
				nofications.reSort();
			}
		}
	}
	
	public void save()
	{
		synchronized (syncObj)
		{
			try
			{
				FileUtils.writeToFile(fname, savedHistory);
			}
			catch (Exception e)
			{
				out("ConversationHistoryMgr: failed to save changes: " + e);
			}
		}	
	}
	
	public void addNotification(GroupNotification notif)
	{
		// The duplicate check uses equals, so an event with the same group, type, phone and time
		// is not stored twice.
		if (nofications.contains(notif))
		{
			return;
		}
		
		nofications.addElement(notif);
		nofications.reSort();
		
		savedHistory.addElement(notif.getSirialized());
		
		save();
	}
	
	public void removeAll(String groupID)
	{
		// collect first so removing does not disturb the enumeration
		Vector toRemove = new Vector();
		Enumeration e = nofications.elements();
		
		while (e.hasMoreElements())
		{
			GroupNotification elem = (GroupNotification)e.nextElement();
			
			if(elem.getGroupID().equals(groupID))
			{
				toRemove.addElement(elem);
			}
		}
		
		for (int i = 0; i < toRemove.size(); i++)
		{
			GroupNotification elem = (GroupNotification)toRemove.elementAt(i);
			nofications.removeElement(elem);
			savedHistory.removeElement(elem.getSirialized());
		}
		
		save();
	}
	
	public void remove(GroupNotification notif)
	{

		if (nofications.contains(notif))
		{
			nofications.removeElement(notif);
			savedHistory.removeElement(notif.getSirialized());
		}
		
		save();
	}
	
	public Vector getNotifications(String groupID)
	{
		Vector res = new Vector();
		Enumeration e = nofications.elements();
		
		while (e.hasMoreElements())
		{
			GroupNotification elem = (GroupNotification)e.nextElement();
			
			if(elem.getGroupID().equals(groupID))
			{
				res.addElement(elem);
			}
		}
		
		return res;
	}

	public void clear()
	{
		// Both collections are reset and the empty history is saved, so the file is emptied too.
		nofications.removeAllElements();
		
		DataVector contents = new DataVector(HISTORY_VERSION);
		savedHistory = contents.getData();	
		
		save();	
	}
	

	static class SortedVector extends SimpleSortingVector
	{
		public SortedVector()
		{
			this.setSort(true);
			// newest notifications first
			this.setSortComparator(new IComparator() 
			{
				
				public int compare(Object o1, Object o2)
				{
					int res = 0;
					if (o1 == null || o2 == null)
					{
						throw new ClassCastException();
					}
					else
					{
						GroupNotification notif1 = (GroupNotification)o1;
						GroupNotification notif2 = (GroupNotification)o2;
						// A later time sorts first: for times 200 and 100, diff is 100, the result
						// is -1, and the 200 event comes first.
						long diff = notif1.getTime() - notif2.getTime();
						if (diff < 0)
						{
							res = 1;
						}
						else if (diff > 0)
						{
							res = -1;
						}
						else
						{
							res = 0;
						}
					}
					return res;
				}
			});
			
		}
		
	}
}
