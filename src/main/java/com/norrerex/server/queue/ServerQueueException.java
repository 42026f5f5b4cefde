/*
 * Checked exception for queue operations, built from either a message or a cause.
 */
package com.norrerex.server.queue;

public class ServerQueueException extends Exception
{
    public ServerQueueException(String p_message)
    {
        super(p_message);
    }

    public ServerQueueException(Throwable p_cause)
    {
        super(p_cause);
    }
}
