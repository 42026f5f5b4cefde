package com.norrerex.server.workflow;

/**
 * This interface is for receiving notification of events that occur while <br>
 * a workflow executes. These methods need to be as fast as possible because <br>
 * they may get called before or after the steps of the workflow execute. Do NOT <br>
 * perform heavyweight processing here or you'll slow down the workflow considerably! <br>
 * 
 */
public interface IWorkflowObserver<C extends IWorkflowContext>
{

    /**
     * Called once before the first step runs, with the engine and the context it was given.
     */
    public void workflowBegin(IWorkflowEngine<C> p_workflow, C p_context);
    
    public void stepExecuting(IWorkflowStep<C> p_step);
    
    public void stepExecuted(IWorkflowStep<C> p_step, Enum p_resultValue, NextStep p_nextStep);
    
    /**
     * Reports a throwable raised by the step; the step has not produced a result value.
     */
    public void stepFailed(IWorkflowStep<C> p_step, Throwable p_exception);
    
    public void workflowEnd(IWorkflowEngine<C> p_workflow, C p_context);

}
