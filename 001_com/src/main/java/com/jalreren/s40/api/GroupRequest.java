/*
 * Acknowledges a group change. The constructor fixes a one-entry parameter table holding the group
 * id. run posts that table and the endpoint to the group-changed acknowledgement URL through the
 * owner's confirmation helper.
 */
package com.jalreren.s40.api;

import java.util.Hashtable;

/**
 * Group request task
 *
 */
final class GroupRequest implements Task{

    private final ViberApiImpl client;
    private final String groupId;
    private final String endpoint;
    private Hashtable params;
    
    GroupRequest(ViberApiImpl client, String groupId, String endpoint ){
	this.client = client;
	this.groupId = groupId;
	this.endpoint = endpoint;
	
	this.params = new Hashtable(1);
	this.params.put("group_id", this.groupId);
    }
    
    
    public void run() {
	ViberApiImpl.postConfirmation(this.client, ApiUrls.GROUP_CHANGED_ACK_URL, this.endpoint, this.params);
    }

    
    public void cancel() {
	// nothing to do
    }
}
