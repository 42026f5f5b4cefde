package com.norrerex.server.workflow;

import com.norrerex.server.logger.Logger;

/**  Defines the callbacks provided by the user when an exception occurs in the workflow engine.
 */
public interface IWorkflowExceptionHandler
{
    /**
     * Called with the exception the engine caught while running the workflow; the handler decides
     * whether to log, suppress or rethrow.
     */
    public void handleRuntimeException(RuntimeException e);
    public void handleException(Exception e);
    /**
     * This is the only callback that may rethrow, passing the WorkflowException on to the caller.
     */
    public void handleWorkflowException(WorkflowException e) throws WorkflowException;
    public void handleError(Error err);
    public void setLogger(Logger logger);  // used to ensure the handler has proper logger
}
