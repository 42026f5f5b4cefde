/*
 * Subtype of ServerQueueException, so handlers for the parent also catch it.
 */
package com.norrerex.server.queue;

public class ServerQueueInterruptedException extends ServerQueueException
{
    public ServerQueueInterruptedException(String p_message)
    {
        super(p_message);
    }

    public ServerQueueInterruptedException(Throwable p_cause)
    {
        super(p_cause);
    }
}
