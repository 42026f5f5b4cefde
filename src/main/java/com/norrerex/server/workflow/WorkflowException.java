/*
 * Unchecked exception for workflow errors, so callers need not declare it.
 */
package com.norrerex.server.workflow;

public class WorkflowException extends RuntimeException
{
    public WorkflowException(String p_msg)
    {
        super(p_msg);
    }
}
