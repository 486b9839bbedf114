/*
 * A task that acknowledges receipt of one message token and queues the outcome with that token.
 * Success queues code 6, failure queues code 7 with the timestamp, and cancellation queues code 5
 * with the timestamp. Two requests are equal when their tokens match.
 */
package com.jalreren.s40.api;

final class TokenRequest implements Task
{
    private final ViberApiImpl client;
    private String token;
    private long timestamp;

    protected TokenRequest(ViberApiImpl client, String token, long timestamp)
    {
        this.token = null;
        this.timestamp = 0L;
        this.client = client;
        this.token = token;
        this.timestamp = timestamp;
    }
    
    public final void run()
    {
        boolean success = ViberApiImpl.postPlainConfirmation(this.client, ApiUrls.MESSAGE_RECEIVED_ACK_URL, this.token);
        if (success)
        {
            ViberApiImpl.getMessageStore(this.client).enqueue(ContentMessage.createWithString(6, this.token));
        }
        else
        {
            ViberApiImpl.getMessageStore(this.client).enqueue(ContentMessage.createWithName(7, this.token, this.timestamp));
        }
    }
    
    public final void cancel()
    {
        ViberApiImpl.getMessageStore(client).enqueue(ContentMessage.createWithName(5, this.token, this.timestamp));
    }
    
    public final boolean equals(Object obj)
    {
        boolean res = false;
        if ((obj != null) && ((obj instanceof TokenRequest)))
        {
            TokenRequest sr = (TokenRequest)obj;
      
            // If the other request's token is null, the result is false, even when it is compared
            // with itself.
            if (sr.token != null)
            {
                res = sr.token.equals(token);
            }
        }
        return res;
    }
}
