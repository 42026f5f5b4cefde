package com.norrerex.server.workflow;

import com.norrerex.server.dependencyFramework.DIFObject;

import java.util.List;

/**  A general run-time engine used for executing generic workflow steps designed to be an execution paradigm for a specific context.
 *   It is intended to encapsulate a generic state machine design you could use for your services instead of hard coding them.
 */
public interface IWorkflowEngine<C extends IWorkflowContext> extends DIFObject
{
    /**
     * Pseudo step id marking the end of the workflow; a transition to it ends execution.
     */
    public static final StepId FINAL_STEP = new StepId("FINAL");

    // Allows other classes such as a config parser to add a list of steps to a engine.
    public void addStep(IExecutableWorkflowStep<C> step, List<NextStep> nextSteps, NextStep defaultNextStep, NextStep errorNextStep);

    public void validateWorkflowStructure();  // checks the structure of the configured workflow


    // Simple accessors
    public IWorkflowStep<C> getStep(StepId id);
    public void             setAsFirstStep(StepId stepId);
    public IWorkflowStep<C> getFirstStep();
    public NextStep         getNextStep(StepId currStepId, Enum result);
    public List<NextStep>   getNextSteps(StepId currStepId) throws WorkflowException;
    public IWorkflowExceptionHandler getExceptionHandler();
    public void             setExceptionHandler(IWorkflowExceptionHandler exceptionHandler);
    public String           getName();
    public void             setName(String name);
    public String           getDescription();
    public void             setDescription(String description);
    public NextStep         setNextStep(StepId currStepId, Enum result, StepId resultingStepId, String param, StepResultType resultType);
    public void             initialize();

    /**
     * Executors hold the state of a single run, so each context gets its own.
     */
    public IWorkflowExecutor<C>         createExecutor(C context, boolean logTransitions);  // get a fresh executor for a particular context
    public IWorkflowStatelessExecutor<C>getStatelessExecutor();

    public List<IWorkflowStep<C>> getSteps(); // get all the steps

    public void setDefaultObserver(IWorkflowObserver<C> observer);
    public IWorkflowObserver<C> getDefaultObserver();
    public void setAcyclic(boolean acyclic);
    /**
     * The argument is not used; this only reports whether the workflow is a DAG.
     */
    public boolean isAcyclic(boolean acyclic);    // true if the workflow is an acyclic graph (a DAG)
}
