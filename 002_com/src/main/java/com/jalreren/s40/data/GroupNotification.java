/*
 * Holds one group event (a name change, a member added or a member who left) and converts it to
 * and from a key/value DataString keyed by group_id, msg_type, name, phone, time and flags.
 * parseNotification builds an instance from stored data, and getSirialized lazily builds and
 * caches the reverse, so storage can keep both forms side by side. equals treats two events as the
 * same when group, type, phone and time match, which lets callers drop duplicates.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.util.DataString;
import com.jalreren.s40.util.DataStringCreator;
import com.jalreren.s40.util.DataStringParser;
import com.jalreren.s40.util.Logger;

public class GroupNotification
{

	private String groupID;
	private int msg_type;
	private String phone;
	private String name;
	private long time;
	private int flags;
	/**
	 * Holds the cached serialized form, built on the first getSirialized call. Fields are set only
	 * in the constructors or parseNotification, so the cache does not go out of date.
	 */
	private DataString serializedData = null;
	
	public static final int GROUP_MEMBER_HAS_BEEN_ADDED_FLAG = 0x01;
	
	/**
	 * These are values for msg_type, not bits of flags; toMessage accepts only the added (1) and
	 * left (2) types.
	 */
	public static final int GROUP_MEMBER_LEFT_TYPE		 	 = 0x02;
	public static final int GROUP_MEMBER_ADDED_TYPE			 = 0x01;	
	public static final int GROUP_NAME_CHANGED_TYPE			 = 0x00;
	
	private static String GROUP_ID = "group_id";
	private static String MESSAGE_TYPE = "msg_type";
	private static String PHONE = "phone";
	private static String NAME = "name";
	private static String TIME = "time";
	private static String FLAGS = "flags";
	
	public GroupNotification(String groupID, int msgType, String  phone, String name, long time, int flags)
	{
		this.groupID=groupID;
		this.msg_type=msgType;
		this.phone=phone;
		this.name = name;
		this.time=time;
		this.flags=flags;
	}

	private GroupNotification()
	{	}
	
	public String getGroupID()
	{
		return groupID;
	}
	
	public int getMsgType()
	{
		return msg_type;
	}
	
	public String getPhone()
	{
		return phone;
	}
	
	public String getName()
	{
		return name;
	}
	
	public long getTime()
	{
		return time;
	}
	
	public int getFlags()
	{
		return flags;
	}
	
	protected static GroupNotification parseNotification(DataString data)
	{
		GroupNotification notif = null;
		
		out("parseNotification()");
		
		if (data != null)
		{	
			// This separator must match the one in updateSerialized, or stored entries will not
			// split into their keys.
			DataStringParser parser = new DataStringParser(data.getData(), "\r;\n");
			
			notif = new GroupNotification();

			notif.groupID = parser.getValue(GROUP_ID);
			// Numeric fields go through parseInt and parseLong, so a missing or malformed value
			// throws NumberFormatException out of this method. messageKey is not stored and stays
			// null.
			notif.msg_type = Integer.parseInt(parser.getValue(MESSAGE_TYPE));
			notif.name = parser.getValue(NAME);
			notif.phone = parser.getValue(PHONE);
			notif.time = Long.parseLong(parser.getValue(TIME));
			notif.flags = Integer.parseInt(parser.getValue(FLAGS));
		}	
		
		out("parseNotification(): notif parsed");
		
		return notif;
	}
	
	public synchronized DataString getSirialized()
	{	
		if (serializedData == null)
		{
			updateSerialized();
		}
		
		return serializedData;
	}
	
	private synchronized void updateSerialized()
	{
		
		DataStringCreator creator = new DataStringCreator("\r;\n");
	
		creator.append(GROUP_ID, groupID);
		creator.append(MESSAGE_TYPE, String.valueOf(msg_type));
		creator.append(NAME, name);
		creator.append(PHONE, phone);	
		creator.append(TIME, String.valueOf(time));
		creator.append(FLAGS, String.valueOf(flags));
	
		serializedData = new DataString(0, 1);
						
		serializedData.setData(creator.getData());
		
	}
	
	private static void out(String line)
	{
		Logger.print("GroupNotification: "+line);
	}
	
	public boolean equals(Object obj)
	{
		if(!(obj instanceof GroupNotification))
		{
			return false;
		}
		GroupNotification notif = (GroupNotification)obj;
		
		// name and flags are left out, so a renamed copy of the same event still counts as equal.
		if(notif.groupID.equals(this.groupID) && notif.msg_type == this.msg_type && notif.phone.equals(this.phone) && notif.time == this.time)
		{
			
			return true;
		}
		
		return false;
	}

	// ---- The 001 part's names: text is the member's phone, title the name, status the flags,
	// timestamp the time; the message key is the server's key of the event ----

	private String messageKey;

	public GroupNotification(String groupId, int type, String text, String title, long timestamp, int status, String messageKey)
	{
		this(groupId, type, text, title, timestamp, status);
		this.messageKey = messageKey;
	}

	public final String getGroupId()
	{
		return getGroupID();
	}

	public final int getType()
	{
		return getMsgType();
	}

	public final String getText()
	{
		return getPhone();
	}

	public final String getTitle()
	{
		return getName();
	}

	public final long getTimestamp()
	{
		return getTime();
	}

	public final int getStatus()
	{
		return getFlags();
	}

	public final String getMessageKey()
	{
		return messageKey;
	}

	public final com.jalreren.s40.sync.PhoneEntry toMessage()
		throws IllegalAccessException
	{
		// Only member-added (1) and member-left (2) events become a PhoneEntry holding the phone;
		// any other type, such as a name change (0), throws.
		if ((this.msg_type != 1) && (this.msg_type != 2))
			throw new IllegalAccessException("wront message type");
		return new com.jalreren.s40.sync.PhoneEntry("", this.phone, "");
	}
}
