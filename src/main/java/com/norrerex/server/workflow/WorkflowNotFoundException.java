/*
 * Thrown by WorkflowHome.getWorkflow and caught by any WorkflowException or RuntimeException
 * handler.
 */
package com.norrerex.server.workflow;

public class WorkflowNotFoundException extends WorkflowException
{
    public WorkflowNotFoundException(String p_msg)
    {
        super(p_msg);
    }
}
