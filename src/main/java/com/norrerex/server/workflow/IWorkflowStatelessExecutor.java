package com.norrerex.server.workflow;

/**
 * This interface allows you to submit the contexts to a workflow without knowing anything about them.
 */
public interface IWorkflowStatelessExecutor<C extends IWorkflowContext> 
{
    /**
     * Runs the workflow on the context with no caller-supplied observer.
     */
    public void autoExecute(C p_context);
    
    public void autoExecute(C p_context, IWorkflowObserver<C> observer);
}
