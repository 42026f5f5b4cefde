package com.norrerex.server.workflow;

import com.norrerex.server.dependencyFramework.DIFCommonConfig;
import com.norrerex.server.logger.Logger;
import com.norrerex.server.transactionTiming.EmitPoint;

/**  This interface defines the parameterized requirements of a internal step that defines how it
 *   communicates with the engine and context for branching behavior (not so much state changing).
 */
public interface IExecutableWorkflowStep<C extends IWorkflowContext> extends IWorkflowStep<C>
{

   // The possible results of a step are the constants of the enum type returned by getResultType().
   public Enum execute(C context) throws Exception;  // Perform the step operation and return one of its allowable results.
   /**
    * Every value returned by execute must be a constant of this enum type.
    */
   public Class<? extends Enum> getResultType();  // Defines the result type of the step.
   /**
    * Implementations may build values from the id here; BaseWorkflowStep needs the engine set
    * first.
    */
   public void setId(StepId id); // Callback used to inform the step what its id is
   public void setDescription(String description); // Callback used to give the step its description
   public void setEngine(IWorkflowEngine<C> engine); // Callback used by workflow to pass itself into the step
   /**
    * Called for each param configured on the step; steps that take no params may reject them.
    */
   public void setParam(String name, String value);
   public void initialize(); // place where internal step should come up
   public EmitPoint getEmitPoint();
   public void setLogger(Logger logger);
   public void setCommonConfig(DIFCommonConfig commonConfig);
}
