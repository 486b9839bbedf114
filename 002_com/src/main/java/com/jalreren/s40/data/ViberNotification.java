/*
 * Base type for notifications that round-trip through a DataString of key/value data.
 * parseNotification reads the type and time, builds an update or contact-join subclass, restores
 * the read flag and keeps the source DataString. createSerializedNotification and
 * updateSerializedNotification later rebuild that data from the current fields plus
 * subclass-specific keys. Access to the serialized object is synchronized on the instance.
 * sameContact compares phone numbers of contact join and leave notifications.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.util.DataString;
import com.jalreren.s40.util.DataStringCreator;
import com.jalreren.s40.util.DataStringParser;
import com.jalreren.s40.util.Logger;

/**
 * ViberNotification class. Store and parse notifications info.
 */
public abstract class ViberNotification {

	// possible keys
	private static final String	TYPE			= "type";
	private static final String	TIME			= "time";
	private static final String	READ			= "read";
	private static final String	PHONE_NUMBER	= "phone_number";
	private static final String	VERSION			= "version";
	private static final String	URL				= "url";
	
	// versions 
	private static final int	NOTIFICATION_VERSION	= 1;
	
	// types
	public static final int UNKNOWN_TYPE = -1;
	public static final int UPDATE_NOTIFICATION = 0;
	public static final int CONTACT_JOIN_NOTIFICATION = 1;
	public static final int CONTACT_LEAVE_NOTIFICATION = 2;

	// notification serialized data
	private DataString serializedNotification = null;

	// notification vars
	private int type;
	private long time;
	private boolean isRead;

	/**
	 * Create new notification with specified type.
	 * 
	 * @param type
	 *            notification type
	 * @param time
	 *            notification time
	 */
	protected ViberNotification(int type, long time) {
		this.type = type;
		this.time = time;
	}

	/**
	 * If notification read returns true
	 */
	public boolean getIsRead() {
		return isRead;
	}

	/**
	 * Set new read value to notification.
	 * 
	 * @param isRead
	 *            notification read value
	 */
	protected void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	/**
	 * Return notification description.
	 * 
	 * @return notification description.
	 */
	public abstract String getNotificationDescription();

	/**
	 * Return notification type.
	 * 
	 * @return notification type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Return notification time.
	 * @return notification time
	 */
	
	public long getTime() {
		return time;
	}
	
	/**
	 * Parse notification data and return notification object.
	 * 
	 * @param data
	 *            serialized notification data
	 * @return notification object or null if parse error occurred
	 */
	protected static ViberNotification parseNotification(DataString data) {
		ViberNotification returnNotification = null;
		if (data != null) {
			DataStringParser parser = new DataStringParser(data.getData());
			// Starts at the UNKNOWN_TYPE value, so a type that fails to parse matches no case
			// below and the method returns null.
			int notificationType = -1;
			long time = 0;
			
			// Both parses share one try, so a bad time after a good type keeps the type with time
			// 0; for example TYPE "1" and TIME "abc" still build a ContactJoinNotification with
			// time 0.
			try {
				notificationType = Integer.parseInt(parser.getValue(TYPE));
				time = Long.parseLong(parser.getValue(TIME));
			} catch (Exception e) {
			}

			// Only UPDATE_NOTIFICATION and CONTACT_JOIN_NOTIFICATION produce an object; any other
			// type value returns null.
			switch (notificationType) {
				case UPDATE_NOTIFICATION: {
					String updateVersion = parser.getValue(VERSION);
					// An update notification needs a non-empty version; without one nothing is
					// built and null is returned.
					if (updateVersion != null && updateVersion.length() > 0) {
						returnNotification = new ViberUpdateNotification(updateVersion, parser.getValue(URL), time);	
					}
					break;
				}
				case CONTACT_JOIN_NOTIFICATION:
					returnNotification = new ContactJoinNotification(
							parser.getValue(PHONE_NUMBER), time);
					break;
			}
			
			if (returnNotification != null) {
				try {
					// READ is read as an integer where any value above zero means read; if it is
					// missing or not numeric the flag keeps its default false.
					returnNotification.setIsRead(Integer.parseInt(parser
							.getValue(READ)) > 0);
				} catch (Exception e) {
					Logger.print("parseNotification: error while try to setIsRead");
				}
				
				try {
					returnNotification.setIsRead(Integer.parseInt(parser
							.getValue(READ)) > 0);
				} catch (Exception e) {
				}
				
				// Keeps the parsed DataString, so a later updateSerializedNotification rewrites
				// this same object instead of allocating a new one.
				returnNotification.serializedNotification = data;
			}
		}

		return returnNotification;
	}

	/**
	 * Create serialized data for current notification.
	 * 
	 * @param type
	 *            notification type
	 * @return notification serialized data
	 */
	protected DataString createSerializedNotification(int type) {
		synchronized (this) {
			// Lazily created on the first call only; after that the type argument is ignored and
			// the existing object is reused.
			if (serializedNotification == null) {
				serializedNotification = new DataString(type,
						NOTIFICATION_VERSION);
			}

			updateSerializedNotification();

			return serializedNotification;
		}
	}

	/**
	 * Return serialized notification.
	 * 
	 * @return serialized notification
	 */
	protected DataString getSerializedNotification() {
		synchronized (this) {
			return serializedNotification;
		}
	}

	/**
	 * Update serialized notification data.
	 */
	protected void updateSerializedNotification() {
		synchronized (this) {
			if (serializedNotification != null) {
				// Data parsed at another version is restamped with the current
				// NOTIFICATION_VERSION when it is rewritten.
				if (serializedNotification.getVersion() != NOTIFICATION_VERSION) {
					serializedNotification.setVersion(NOTIFICATION_VERSION);
				}

				// The common keys are rebuilt from the fields each time, then the subclass keys
				// are appended, so the stored data always mirrors the current state.
				DataStringCreator creator = new DataStringCreator();
				creator.append(TYPE, String.valueOf(type));
				creator.append(TIME, String.valueOf(time));
				creator.append(READ, isRead ? "1" : "0");
				// Both helpers swallow a ClassCastException, so if the runtime class does not
				// match type the subclass keys are simply left out.
				switch (type) {
					case UPDATE_NOTIFICATION:
						updateSerializedUpdateNotification(creator);
						break;
					case CONTACT_JOIN_NOTIFICATION:
						updateSerializedJoinNotification(creator);
						break;
				}

				serializedNotification.setData(creator.getData());
			}
		}
	}

	private void updateSerializedJoinNotification(DataStringCreator creator) {
		if (creator != null) {
			try {
				final ContactJoinNotification cjn = (ContactJoinNotification) this;
				creator.append(PHONE_NUMBER, cjn.getPhoneNumber());
			} catch (Exception e) {
			}
		}
	}

	private void updateSerializedUpdateNotification(DataStringCreator creator) {
		if (creator != null) {
			try {
				final ViberUpdateNotification cun = (ViberUpdateNotification) this;
				creator.append(VERSION, cun.getUpdateVersion());
				creator.append(URL, cun.getUpdateUrl());
			} catch (Exception e) {
			}
		}
	}
    
	/**
	 * Returns true when both notifications are contact join or leave notifications with similar
	 * phone numbers; otherwise it falls back to reference identity.
	 */
	public boolean sameContact(ViberNotification obj) {	       
	    String curPhnem = null; 
	    
	    if(this instanceof ContactJoinNotification)
	        curPhnem = ((ContactJoinNotification) this).getPhoneNumber();
	    else if(this instanceof ContactLeaveNotification)
	        curPhnem = ((ContactLeaveNotification) this).getPhoneNumber();
	    
        String curPhnem2 = null;
        
        if(obj instanceof ContactJoinNotification)
            curPhnem2 = ((ContactJoinNotification) obj).getPhoneNumber();
        else if(obj instanceof ContactLeaveNotification)
            curPhnem2 = ((ContactLeaveNotification) obj).getPhoneNumber();
        
	    // A null number on either side covers non-contact notifications as well as contact
	    // notifications without a number.
	    if(curPhnem == null || curPhnem2 == null)
	        return super.equals(obj);
	    
		return ContactManager.isSimilarNumbers(curPhnem,curPhnem2);
	}
}
