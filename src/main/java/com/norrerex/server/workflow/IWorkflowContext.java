package com.norrerex.server.workflow;

/**  This interface defines an abstract context, the way to pass information into and out of a workflow.
 */
public interface IWorkflowContext
{
     // Steps can set this instead of throwing an exception.
     public String getDescription();
     public Throwable getException();
     /**
      * Steps set this instead of throwing; a later call replaces any earlier value.
      */
     public void setException(Throwable exception);
}
