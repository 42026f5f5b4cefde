package com.norrerex.server.workflow;

import java.util.List;

/**  This acts as a state machine for the step engine.  It interacts with the engine to traverse the graph for a
 *   given context.
 */
public interface IWorkflowExecutor<C extends IWorkflowContext>
{
     // Run through steps until set to stop
     public void autoExecute();

     // Is it stopped/paused?
     public boolean isStopped();

     // Step to next thing after the decider.
     public boolean executeStep();  // returns true if more steps

     // Ability for outside world to prepare/parse the next one
     public IWorkflowStep<C> getCurrentStep();
     /**
      * Move the current position through the step stack without running the steps.
      */
     public IWorkflowStep<C> moveBack();
     public IWorkflowStep<C> moveForward();

     // Get the stack of invocated steps (debugging)
     public List<IWorkflowStep<C>> getStack();

     /**
      * Reuses this executor for another context, so no state from the previous run may remain.
      */
     public void reset(C newContext);

     // The context used with this executor.  Used to pass in the data and result the routines set.
     public C getContext();

     // Can set a different workflow observer per executor
     public IWorkflowObserver  getWorkflowObserver();
     /**
      * Replaces the engine's default observer for this executor only.
      */
     public void               setWorkflowObserver(IWorkflowObserver<C> observer);


}
