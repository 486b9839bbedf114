package com.jalreren.s40.data;

import com.jalreren.s40.util.TaskScheduler;

public class Conversation {
    
    private String id;
    private int groupType = 0;
    private boolean muted = false;
    private boolean left = false;
    private boolean smartNotificationsOn = false;
    
    public void setLeft() {
        left = true;
    }
    
    public boolean isLeft() {
        return left;
    }
    
    public void setMuted(boolean muted) { 
        this.muted = muted;
        if (com.ui.screen.MidletState.getCurrent() != null) { // a 001 screen is on: the server and the 001 store
            TaskScheduler.getInstance().submit(new MuteConversationTask(this, "setMuted()",
                    "try to mute/unmute conversation =" + muted, this, muted));
        } else {
            ViberDataManager.getInstance().addConversation(this); // rewrites the stored list with the flag
        }
    }
    
    public boolean isMuted() {
        return muted;
    }
    
    public void setSmartNotificationOn(boolean smartNotification) { 
        this.smartNotificationsOn = smartNotification;
    }
    
    public boolean isSmartNotificationOn() {
        return smartNotificationsOn;
    }
    
    public static Conversation create(String id, int groupType) {
        Conversation res = null;
        // Empty, null and "0" ids give null. Otherwise the result is whatever the data manager
        // returns, which may be an instance it already held.
        if(id == null || id.length() == 0 || id.equals("0")) {
            return res;
        }
 
        res = new Conversation(id,groupType);
        res = ViberDataManager.getInstance().addConversation(res);
        return res;
    }

    /**
     * This overload skips validation and registration with the data manager, so the caller must
     * register the result itself.
     */
    public static Conversation create(String id, int groupType, boolean muted, boolean left) {
        Conversation res = new Conversation(id,groupType);
        res.muted = muted;
        res.left = left;
        return res;
    }

    private Conversation(String id, int groupType) {
        this.id = id;
        this.groupType = groupType;
        // group conversations have smart notifications on by default
        if(groupType==1) {
            smartNotificationsOn = true;
        } else {
            smartNotificationsOn = false;
        }
    }
    
    public int getGroupType() {
        return groupType;
    }
    
    public String getID() {
        return id;
    }

    /**
     * Ids are compared case-insensitively, and hashCode is not overridden to match.
     */
    public boolean equals(Object o) {
        boolean equals = false;
        if(o != null && o instanceof Conversation) {
            Conversation ci = (Conversation)o;
            if(ci.id.equalsIgnoreCase(id)) {
                equals = true;
            }
        }
        return equals;
    }
    
    public String toString() {
        return getID();
    }


    // ---- The 001 part's names: the number (key) is the id, the type the group type, blocked the
    // left flag; of() registers the conversation with the 001 part's DataManager ----

    public String getNumber() {
        return getID();
    }

    public String getKey() {
        return getID();
    }

    public int getType() {
        return getGroupType();
    }

    public boolean isBlocked() {
        return isLeft();
    }

    /**
     * Rejects null, empty and "0" ids. It returns whatever addContact gives back for the new
     * conversation.
     */
    public static Conversation of(String id, int type) {
        if ((id != null) && (id.length() > 0) && (!id.equals("0"))) {
            Conversation conversation = new Conversation(id, type);
            return DataManager.getInstance().addContact(conversation);
        }
        return null;
    }

    /**
     * The conversation with this id as the 001 part's DataManager stores a message for it
     * (getOrCreateContact: the stored spelling of a matching number).
     */
    public static Conversation findConversation(String id, int type) {
        return DataManager.getInstance().getOrCreateContact(id, type);
    }

    static String idOf(Conversation conversation) {
        return conversation.id;
    }
}
