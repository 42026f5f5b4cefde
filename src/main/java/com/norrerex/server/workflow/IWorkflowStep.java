package com.norrerex.server.workflow;

/**
 * Defines a single step in a workflow. <br>
 * 
 */
public interface IWorkflowStep<C extends IWorkflowContext>
{

    /**
     * Returns an ID for the step. It must be unique within the workflow.
     */
    public StepId getID();
    
    /**
     * Returns a human-readable description of this step. The result is only
     * used in log messages for human-consumption.
     */
    public String getDescription();
}
