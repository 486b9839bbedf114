/*
 * A task that reports a conversation as read up to a token for one peer, then queues the outcome.
 * Success queues code 16 with the token; failure or cancellation queues code 15 with the token,
 * timestamp and request parameters. Two requests are equal when their last tokens match.
 */
package com.jalreren.s40.api;

import java.util.Hashtable;

final class PeerNumberRequest implements Task
{
    private final ViberApiImpl client;
    private String lastToken;
    private long timestamp;
    private String peerNumber;
    private Hashtable params;
  
    protected PeerNumberRequest(ViberApiImpl client, String lastToken, long timestamp, String peerNumber)
    {
        // The arguments overwrite these defaults at once; params starts empty, so a cancel before
        // run reports an empty table.
        this.lastToken = null;
        this.timestamp = 0L;
        this.peerNumber = "";
        this.params = new Hashtable();
        this.client = client;
        this.lastToken = lastToken; 
        this.timestamp = timestamp;
        this.peerNumber = peerNumber;
    }
   
    public final void run()
    {
        // The table is rebuilt on each run with the peer number and token, so a later cancel
        // reports these values.
        this.params = new Hashtable(2);
        this.params.put("peer_number", this.peerNumber);
        this.params.put("last_token", this.lastToken);
        boolean success = ViberApiImpl.postConfirmation(this.client, ApiUrls.CONVERSATION_STATE_READ_URL, this.lastToken, this.params);
        if (success) {
            ViberApiImpl.getMessageStore(this.client).enqueue(ContentMessage.createWithString(16, this.lastToken));
        } else {
            ViberApiImpl.getMessageStore(this.client).enqueue(ContentMessage.createWithParams(15, this.lastToken, this.timestamp, this.params));
        }
    }
    
    public final void cancel()
    {
        ViberApiImpl.getMessageStore(this.client).enqueue(ContentMessage.createWithParams(15, this.lastToken, this.timestamp, this.params));
    }
    
    public final boolean equals(Object obj)
    {
        boolean res = false;
        if ((obj != null) && ((obj instanceof PeerNumberRequest)))
        {
            PeerNumberRequest sr = (PeerNumberRequest)obj;
      
            // A request whose token is null equals nothing, not even itself.
            if (sr.lastToken != null)
            {
                res = sr.lastToken.equals(this.lastToken);
            }
        }
        return res;
    }

}
