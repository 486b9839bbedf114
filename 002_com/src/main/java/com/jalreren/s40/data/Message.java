/*
 * Represents a chat message and converts it to and from a persisted DataString of key/value
 * entries. parseMessage first reads the type and direction. It hands off to parseTextMessage or
 * parsePictureMessage to build the concrete subclass, then fills the shared fields, each in its
 * own try so a bad value only costs that field. createSerializedMessage and
 * updateSerializedMessage go the other way: they rebuild the whole entry list from the current
 * fields, then add the subclass fields chosen by messageType and direction. The DataString read or
 * created is kept in serializedMessage and reused, so later updates rewrite that same object.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.util.BooleanUtil;
import com.jalreren.s40.util.DataString;
import com.jalreren.s40.util.DataStringCreator;
import com.jalreren.s40.util.DataStringParser;
import com.jalreren.s40.util.Logger;

public abstract class Message 
{
	/**
	 * Stamped on every DataString this class creates; updateSerializedMessage also restamps a
	 * loaded entry whose version differs before rewriting it.
	 */
	private static final int MESSAGE_VERSION = 0x00000001;
    /**
     * Passed to both the parser and the creator, so reading and writing split entries the same
     * way.
     */
    public static final String MESSAGE_DELIMITER = "\r;\n";
	
	/**
	 * Keys under which each field is written and read; parseMessage and updateSerializedMessage
	 * must use the same key for a field to survive a round trip.
	 */
	private static final String TYPE               = "type";
    private static final String DIRECTION          = "direction";
    private static final String PHONE_NUMBER       = "phone_number";
    private static final String TOKEN              = "token";
    private static final String STATUS             = "status";
    private static final String TIME_SENT          = "time_sent";
    private static final String SEQUENCE         = "sequence";
    private static final String READ               = "read";
    private static final String LONGITUDE          = "longitude";
    private static final String LATITUDE           = "latitude";
    private static final String FLAGS              = "flags";
    private static final String TEXT               = "text";
    private static final String IMAGE_URL          = "image_url";
    private static final String THUMBNAIL_URL      = "thumbnail_url";
    private static final String OBJECT_ID          = "object_id";
    private static final String UPLOADED_SIZE      = "uploaded_size";
    private static final String BUCKET_NAME        = "bucket_name";
    private static final String DOWNLOAD_ID        = "download_id";
    private static final String AVAILABILITY       = "availability";
    private static final String  SILENT       = "Silent";
    private static final String  SELF       = "Self";
    
    private static final String GROUP_TYPE = "group_type";
    private static final String GROUP_ID   = "group_id";
    
    /**
     * Starting value in parseMessage; if the direction entry cannot be parsed it stays -1, which
     * neither subclass parser accepts, so no message is built.
     */
    private static final int UNKNOWN_DIRECTION = -1;
    public static final int INCOMING_MESSAGE = 0;
    public static final int OUTGOING_MESSAGE = 1;

    /**
     * Kept when the type entry fails to parse, so the type switch matches no case and parseMessage
     * returns null.
     */
    private static final int UNKNOWN_TYPE = -1;
    public static final int TEXT_MESSAGE = 0;
    public static final int PICTURE_MESSAGE = 1;
    
    public static final int GROUP_TYPE_SINGLE = 0;
    public static final int GROUP_TYPE_GROUP = 1;
    
    /**
     * Persisted status codes; parseMessage maps the in-progress states 1 and 5 to 0 and 7 on load,
     * so a message restored mid-transfer shows as unsent or not downloaded.
     */
    public static final int MESSAGE_STATUS_UNSENT        =   0;
    public static final int MESSAGE_STATUS_SENDING       =   1;
    public static final int MESSAGE_STATUS_SENT          =   2;
    public static final int MESSAGE_STATUS_DELIVERED     =   3;
    public static final int MESSAGE_STATUS_RECEIVED      =   4;
    public static final int MESSAGE_STATUS_DOWNLOADING   =   5;
    public static final int MESSAGE_STATUS_DOWNLOADED    =   6;
    public static final int MESSAGE_STATUS_NOT_DOWNLOADED    =   7;
    
    /**
     * Null until parseMessage stores its source data or createSerializedMessage makes one; the
     * serialization methods access it under synchronized (this).
     */
    private DataString serializedMessage;
    
    private int direction;
    private int messageType;
    private String phoneNumber;
    private String groupID;
    private int messageStatus;
    private long timeSent;
    private String token;
    private long sequence;
    private float latitude;
    private float longitude;
    private boolean isRead;
    private int flags;
    private boolean isSystem;
    private int gtype;
    private boolean isSilent;
    private boolean isSelf;
    
    /**
     * Builds a one-to-one message with zero coordinates and no serialized form yet; direction
     * stays 0, equal to INCOMING_MESSAGE, until setDirection is called.
     */
    protected Message(int type)
    {
    	serializedMessage = null;
        messageType = type;
        isSystem = false;
        
        latitude = 0; 
    	longitude = 0;
    	gtype = GROUP_TYPE_SINGLE;
    	isSilent = false;
    	isSelf = false;
    }

    /**
     * Same defaults as the one-argument constructor, but with the caller's group type instead of
     * GROUP_TYPE_SINGLE.
     */
    protected Message(int type, int gtype)
    {
    	serializedMessage = null;
        messageType = type;
        isSystem = false;
        
        latitude = 0; 
    	longitude = 0;
    	this.gtype = gtype;
    	isSilent = false;
    	isSelf = false;
    }
    
    /**
     * Returns null for null data, for an unknown or unparsable type or direction, and whenever the
     * subclass parser declines the entry; otherwise returns a populated message that keeps data as
     * its serialized form.
     */
    protected static Message parseMessage(DataString data)
    {	
    	Message message = null;
    	if (data != null)
    	{    	
    		DataStringParser parser = new DataStringParser(data.getData(), MESSAGE_DELIMITER);
            int type = UNKNOWN_TYPE;
            int direction = UNKNOWN_DIRECTION;
            
	        try
	        { 
	            type = Integer.parseInt(parser.getValue(TYPE));
	            direction = Integer.parseInt(parser.getValue(DIRECTION));
		    } 
	        catch (Exception e)
	        {
	            Logger.print("parseMessage():  parse type, direction: " + e);
	        }
	
	        // distinguishing messages
	        switch (type)
	        {
	            case TEXT_MESSAGE:
	                message = parseTextMessage(parser, direction);
	                break;
	                
	            case PICTURE_MESSAGE:
	                message = parsePictureMessage(parser, direction);
	                break;
	        }
    		
	        // Shared fields are filled only once a subclass object exists; a missing or malformed
	        // value is logged and the field keeps its constructor default.
	        if (message != null)
	    	{  
	    		// set common fields      
	            message.setPhoneNumber(parser.getValue(PHONE_NUMBER));
	            message.setToken(parser.getValue(TOKEN));

	            try
	            {
	                int status = Integer.parseInt(parser.getValue(STATUS));

	                // Example: a stored status of 1 (sending) loads as 0 (unsent), and 5
	                // (downloading) loads as 7 (not downloaded); every other code passes through
	                // unchanged.
	                switch ( status )
	                    {
	                    case Message.MESSAGE_STATUS_SENDING:
	                        status = Message.MESSAGE_STATUS_UNSENT;
	                        break;
	                    case Message.MESSAGE_STATUS_DOWNLOADING:
	                        status = Message.MESSAGE_STATUS_NOT_DOWNLOADED;
	                        break;
	                    default:
	                        break;
	                    }

	                message.setMessageStatus(status);
	            }
	            catch(Exception e)
	            {
	                Logger.print("parseMessage(): parse status: " + e);
	            }

	            try
	            {
	                message.setTimeSent(Long.parseLong(parser.getValue(TIME_SENT)));
	            }    
	            catch(Exception e)
	            {
	                Logger.print("parseMessage(): parse time: " + e);
	            }

	            try
	            {
	                message.setSequence(Long.parseLong(parser.getValue(SEQUENCE)));
	            }
	            catch(Exception e)
	            {
	                Logger.print("parseMessage(): parse seq: " + e);
	            }

	            try
	            {
	                // Written as "1" or "0"; any positive number reads as read.
	                message.setIsRead(Integer.parseInt(parser.getValue(READ)) > 0);
	            }
	            catch(Exception e)
	            {
	                Logger.print("parseMessage(): parse is read: " + e);
	            }

	            try
	            {
	                message.setLongitude(Float.parseFloat(parser.getValue(LONGITUDE)));
	            }
	            catch(Exception e)
	            {
	                Logger.print("parseMessage(): parse longi: " + e);
	            }

	            try
	            {
	                message.setLatitude(Float.parseFloat(parser.getValue(LATITUDE)));
	            }
	            catch(Exception e)
	            {
	                Logger.print("parseMessage(): parse lati: " + e);
	            }

	            try
	            {
	                // updateSerializedMessage writes flags only when nonzero, so an entry without
	                // a usable flags value leaves flags at 0.
	                message.setFlags(Integer.parseInt(parser.getValue(FLAGS)));
	            }
	            catch(Exception e)
	            {
	                Logger.print("parseMessage(): parse flags: " + e);
	            }
	            
	            try
	            {
	                // Written with String.valueOf of the boolean and decoded here by
	                // BooleanUtil.strToBool.
	                message.setSilent(BooleanUtil.strToBool(parser.getValue(SILENT)));
	            }
	            catch(Exception e)
	            {
	                Logger.print("parseMessage(): parse silent: " + e);
	            }
	            
	            try
	            {
	                message.setSelf(BooleanUtil.strToBool(parser.getValue(SELF)));
	            }
	            catch(Exception e)
	            {
	                Logger.print("parseMessage(): parse self: " + e);
	            }
	            
	            try
	            {
	                message.setGroupType(Integer.parseInt(parser.getValue(GROUP_TYPE)));
	            }
	            catch(Exception e)
	            {
	                Logger.print("parseMessage(): parse self: " + e);
	            }
	            
	            try
	            {
	                // The stored value is what getID returned when saving, so a message saved
	                // without a group id comes back with its phone number in groupID.
	                message.setID(parser.getValue(GROUP_ID));
	            }
	            catch(Exception e)
	            {
	                Logger.print("parseMessage(): parse id: " + e);
	            }
	            
	            // Keeping the source object lets createSerializedMessage update this same
	            // DataString instead of allocating a new one.
	            message.serializedMessage = data;
	        }
    	}
			
		// Logged whether or not a message was built, including when data was null.
		Logger.print("parseMessage(): msg parsed");
		return message;
    }
    
    /**
     * Retrieves  a TextMessage from persistent data and returns it as a new Object.
     */
    private static Message parseTextMessage(DataStringParser parser, int direction)
    {
    	Message message = null;
    	if (parser != null)
    	{   
            // Only the two known directions produce a message; any other value, including -1 from
            // a failed parse, yields null.
            switch(direction)
            {
                case INCOMING_MESSAGE:
                case OUTGOING_MESSAGE:
    	        {
	                TextMessage textMessage =  new TextMessage();
	                textMessage.setDirection(direction);
	                
	                String txt = parser.getValue(TEXT);
	            
	                // A text message whose text is null or empty is dropped, and null is returned.
	                if (txt!= null && txt.length() > 0)
	                {
	                	textMessage.setText(txt);
	                	message = textMessage;
	                }
                    break;
    	        }
                default: 
                    // unsupported direction type
            }
    	}
        
        return message;
    }

    /**
     * Retrieves  a PictureMessage from persistent data and returns it as a new Object.
     */
    private static Message parsePictureMessage(DataStringParser parser, int direction)
    {
    	Message message = null;
    	if (parser != null)
    	{
	        PictureMessage pictureMessage = null;
	        
	        switch(direction)
	        {
	            case INCOMING_MESSAGE:
	                // Incoming pictures carry a bucket name, a download id and an availability
	                // flag; a positive number means available, and an unparsable value leaves the
	                // subclass default.
	                IncomingPictureMessage inPictureMessage =  new IncomingPictureMessage(parser.getValue(BUCKET_NAME), 
	                														  parser.getValue(DOWNLOAD_ID));
	                try
	                {
	                    inPictureMessage.setIsAvailable(Integer.parseInt(parser.getValue(AVAILABILITY)) > 0);
	                }
	                catch(Exception e)
	                {
	                    Logger.print("parsePictureMessage(): is aval: " + e);
	                }
	                
	                pictureMessage = inPictureMessage;
	                break;
	                
	            case OUTGOING_MESSAGE:
					Logger.print("parsePictureMessage(): case outgoing");

	            	// Outgoing pictures carry an object id and an uploaded size; each is parsed
	            	// separately, so one bad value does not lose the other.
	            	OutgoingPictureMessage outPictureMessage =  new OutgoingPictureMessage();

					try
					{
						outPictureMessage.setObjectId(Long.parseLong(parser.getValue(OBJECT_ID)));
					}
					catch(Exception e)
					{
						Logger.print("parsePictureMessage(): set obj id: " + e);
					}
	                
	                try
	                {
	                	outPictureMessage.setUploadedSize(Integer.parseInt(parser.getValue(UPLOADED_SIZE)));
	                }
					catch(Exception e)
					{
						Logger.print("parsePictureMessage(): set upl pic size: " + e);
					}
	                
	                pictureMessage = outPictureMessage;
	                break;
	                
	            default: 
	                // unsupported direction type
	        }
	        
	        // Both URLs are copied for either direction; with an unsupported direction
	        // pictureMessage stays null and the method returns null.
	        if (pictureMessage != null)
	    	{  
	    		pictureMessage.setImageURL(parser.getValue(IMAGE_URL));
	        	pictureMessage.setThumbnailURL(parser.getValue(THUMBNAIL_URL));
	        	message = pictureMessage;
	    	}
        }            
    	
        return message;
    }    
    
    /**
     * Returns a serialized message.
     */
    protected DataString getSerializedMessage()
    {
    	// Returns null until the message has been parsed from data or createSerializedMessage has
    	// run.
    	synchronized (this)
    	{
    		return serializedMessage;
    	}
    }
    
	/**
	 * Creates a serialized message for persistance with specified type of storage.
	 */
	protected DataString createSerializedMessage(int type)
	{
		synchronized (this)
    	{
			// The type argument matters only on the first call; later calls reuse the existing
			// DataString and ignore it.
			if (serializedMessage == null)
			{
				serializedMessage = new DataString(type, MESSAGE_VERSION);
			}
			
			// Runs on every call, so the returned data always reflects the current field values.
			updateSerializedMessage();
			
			return serializedMessage;
    	}
	}

	/**
	 * Refreshes serialized message.
	 */
	protected void updateSerializedMessage() 
	{
		synchronized (this)
    	{
			// Does nothing when no serialized form exists yet; callers that need one must call
			// createSerializedMessage first.
			if (serializedMessage != null)
			{
				if (serializedMessage.getVersion() != MESSAGE_VERSION)
				{
					serializedMessage.setVersion(MESSAGE_VERSION);
				}
				
				// The entry list is rebuilt from scratch each time, so a field dropped here also
				// vanishes from the stored copy on the next update.
				DataStringCreator creator = new DataStringCreator(MESSAGE_DELIMITER);
		
		        // Adding common fields
		        creator.append(TYPE, String.valueOf(messageType));
		        creator.append(DIRECTION, String.valueOf(direction));
		        creator.append(PHONE_NUMBER, phoneNumber);
		        creator.append(TOKEN, token);
		        creator.append(STATUS, String.valueOf(messageStatus));
		        creator.append(TIME_SENT, String.valueOf(timeSent));
		        creator.append(SEQUENCE, String.valueOf(sequence));
		        creator.append(READ, isRead? "1" : "0");
		        creator.append(LONGITUDE, String.valueOf(longitude));
		        creator.append(LATITUDE, String.valueOf(latitude));
		        // Zero flags are omitted; parseMessage then leaves flags at its default of 0.
		        if (flags != 0)
		        {
		            creator.append(FLAGS, String.valueOf(flags));
		        }                
		        creator.append(SILENT, String.valueOf(isSilent));
		        creator.append(SELF, String.valueOf(isSelf));
		        creator.append(GROUP_TYPE, String.valueOf(gtype));           
		        // getID falls back to the phone number when groupID is null or empty, so that
		        // number is what gets stored.
		        creator.append(GROUP_ID, String.valueOf(getID()));              
		        // Adding custom fields
		        switch(messageType)         
		        {
		            // Subclass fields are chosen by messageType, not by the runtime class; if the
		            // object is not the matching subclass, the helper's cast throws and those
		            // fields are skipped.
		            case TEXT_MESSAGE: 
		                updateSerializedTextMessage(creator);
		                break;
		
		            case PICTURE_MESSAGE:
		                updateSerializedPictureMessage(creator);
		                break;
		        }
		        
		        // Replaces the data held by the same DataString object that getSerializedMessage
		        // returns.
		        serializedMessage.setData(creator.getData());
			}
    	}
	}
	
	/**
	 * Refreshes serialized TextMessage.
	 */
	private void updateSerializedTextMessage(DataStringCreator creator)
	{
		if (creator != null)
		{
			try
			{
				// A failed cast or any other exception is swallowed, leaving the entry without a
				// text value.
				creator.append(TEXT, ((TextMessage)this).getText());
			}
			catch (Exception e)
			{    
	        }
		}
	}
	
	/**
	 * Refreshes serialized PictureMessage.
	 */
	private void updateSerializedPictureMessage(DataStringCreator creator) 
	{
		if (creator != null)
		{
			try
			{
		        creator.append(IMAGE_URL, ((PictureMessage)this).getImageURL());
		        creator.append(THUMBNAIL_URL, ((PictureMessage)this).getThumbnailURL());
				
		        // Incoming adds bucket, download id and availability, and outgoing adds object id
		        // and uploaded size, matching what parsePictureMessage reads back; other
		        // directions get only the URLs.
		        switch (direction)
		        {
				    case INCOMING_MESSAGE:
						creator.append(BUCKET_NAME, ((IncomingPictureMessage)this).getBucketName());
						creator.append(DOWNLOAD_ID, ((IncomingPictureMessage)this).getDownloadId());
						// Written as 1 or 0 because the parser tests the number with > 0.
						creator.append(AVAILABILITY, String.valueOf(((IncomingPictureMessage)this).getIsAvailable() ? 1 : 0));
				        break;
				        
					case OUTGOING_MESSAGE:
						creator.append(OBJECT_ID, String.valueOf(((OutgoingPictureMessage)this).getObjectId()));
						creator.append(UPLOADED_SIZE, String.valueOf(((OutgoingPictureMessage)this).getUploadedSize()));
						break;
		        }
			} 
	        catch (Exception e)
	        {    
	        }
		}
	}
	
	public void setPhoneNumber(String phoneNumber) 
	{
		this.phoneNumber = phoneNumber;
	}
	
	public void setID(String gid)
	{
		this.groupID = gid;
	}

	public int getDirection() 
	{
		return direction;
	}
	
	public boolean getIsRead()
	{
		return isRead;	
	}
	
	protected void setIsRead(boolean val)
	{
		isRead = val;	
	}
	
	public int getFlags()
	{
	    return flags;
	}
	
	public int getMessageStatus()
	{
		return messageStatus;	
	}
	
	protected void setMessageStatus(int status)
	{
		this.messageStatus = status;
	}
	
	public int getMessageType()
	{
		return messageType;	
	}
	
	public String getID()
	{
		// Example: groupID "" with phoneNumber "555" gives "555", and groupID "g1" gives "g1";
		// getGroupKey and the group_id entry both use this value.
		if (groupID == null || groupID.length() == 0)
		{
			return phoneNumber;
		}
			
		return groupID;
	}
	
	public String getPhoneNumber()
	{
		return phoneNumber;
	}
	
	public String getGroupID()
	{
		return groupID;
	}
	
	
	public long getTimeSent() 
	{
		return timeSent;
	}
	
	public String getToken()
	{
		return token;
	}
	
	public void setToken(String newToken)
	{
		this.token = newToken;
	}
	
	protected void setDirection(int dir)
	{
		this.direction = dir;
	}

    public void setFlags(int flags)
    {
        this.flags = flags;
    }
	public void setTimeSent(long timeSent) 
	{
		this.timeSent = timeSent;
	}
	
	public long getSequence() 
	{
		return sequence;
	}

	public void setSequence(long sequence) 
	{
		this.sequence = sequence;
	}
	
	public void setLatitude(float latitude) 
	{
		this.latitude = latitude;
	}

	public float getLatitude() 
	{
		return latitude;
	}

	public void setLongitude(float longitude) 
	{
		this.longitude = longitude;
	}
	
	public float getLongitude() 
	{
		return longitude;
	}
	
	public boolean getIsSystem()
	{
		return isSystem;	
	}
	
	public void setIsSystem(boolean isSystem)
	{
		this.isSystem = isSystem;	
	}
	
	public void setGroupType(int gtype)
	{
		this.gtype = gtype;
	}
	
	public int getGroupType()
	{
		return gtype;
	}
	
	public boolean isSilent() 
	{
		return isSilent;
	}
	
	public void setSilent(boolean isSilent)
	{
		this.isSilent = isSilent;
	}
	
	public boolean isSelf() 
	{
		return isSelf;
	}
	
	public void setSelf(boolean isSelf)
	{
		this.isSelf = isSelf;
	}

	// ---- The 001 part's names for the same fields ----

	/** Set while a send task still has to write the changed message back. */
	public boolean dirty = false;

	/**
	 * Read by isComplete and changed only through markComplete; it is not among the serialized
	 * entries, so a reloaded message starts with false.
	 */
	private boolean complete = false;

	/**
	 * Retrieves peer/group identifier used for this message
	 */
	public final String getGroupKey() {
		// Same value as getID, so a one-to-one message is keyed by its phone number.
		return getID();
	}

	/**
	 * Returns the message integral (type) identifier
	 */
	public final int getType() {
		return getMessageType();
	}

	public final int getStatus() {
		return getMessageStatus();
	}

	/**
	 * Protected like setMessageStatus, so only the package and subclasses can change the status.
	 */
	protected final void setStatus(int status) {
		setMessageStatus(status);
	}

	public final boolean isRead() {
		return getIsRead();
	}

	public final void setRead(boolean read) {
		setIsRead(read);
	}

	public final String getGroupId() {
		return getGroupID();
	}

	public final void setGroupId(String groupId) {
		setID(groupId);
	}

	/**
	 * Is this message marked as complete or not
	 */
	public final boolean isComplete() {
		return complete;
	}

	/**
	 * Marks this message as complete
	 */
	public final void markComplete(boolean complete) {
		this.complete = true;
	}
}
