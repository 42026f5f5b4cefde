package com.norrerex.server.workflow;

import com.norrerex.server.dependencyFramework.DIFCommonConfig;
import com.norrerex.server.logger.Logger;
import com.norrerex.server.logger.MsgBuilder;
import com.norrerex.server.transactionTiming.EmitPoint;

/**  BaseWorkflowStep is used to ensure that all steps have a common minimal capability, toString
 *   and related to a common context interface, reasonable defaults
 */
 public abstract class BaseWorkflowStep<C extends IWorkflowContext> implements IExecutableWorkflowStep<C>
 {
      /**
       * Steps are reached through IExecutableWorkflowStep; this base supplies the injected
       * collaborators and an emit point for each step.
       */
      private StepId id;
      private String description;
      private Logger logger;
      private DIFCommonConfig commonConfig;
      private EmitPoint emitPoint;
      private IWorkflowEngine<C> engine;

     // Steps that accept configured params override this; by default any param is rejected.
      public void setParam(String p_name, String p_value) {
          throw new WorkflowException(MsgBuilder.get().add("Unexpected param for step: ").add("name", p_name).add("value", p_value).end());
     }

     public void initialize() {  }  // optional hook for step come up

      public void setEngine(IWorkflowEngine<C> engine) {
          this.engine = engine;
      }

      public final DIFCommonConfig getCommonConfig() {
           return commonConfig;
      }

      public final Logger getLogger() {
           return logger;
      }

      public IWorkflowEngine<C> getEngine() {
          return engine;
      }

      public final void setCommonConfig(DIFCommonConfig p_commonConfig) {
           commonConfig = p_commonConfig;
      }

      public final void setLogger(Logger p_logger) {
           logger = p_logger;
      }

     public void setDescription(String p_description) {
          description = p_description;
     }


     /**
      * The engine must be set before the id, because the emit point name is
      * "<engineName>.<stepName>", for example "OrderFlow.Validate".
      */
     public void setId(StepId p_id)
     {
          id = p_id;
          String epName = engine.getName()+"."+p_id.getName();
          emitPoint = new EmitPoint(epName, getEmitPointDefaultState(epName));
     }

     // The per-step system property wins over the workflow step default, which itself defaults to "off".
     private boolean getEmitPointDefaultState(String epName) {
          String defaultEpDef = System.getProperty("EmitPoint.workflowstep."+epName, System.getProperty("EmitPoint.workflowstep.default","off"));
          return defaultEpDef.compareToIgnoreCase("on") == 0;
     }

     public String getDescription() {
          return description;
     }

     public StepId getID() {
          return id;
     }

     /**
      * Throws NullPointerException if called before setId.
      */
     public String toString() { return getID().toString(); }  // use the ID in logging

     public final EmitPoint getEmitPoint() {
          return emitPoint;
     }
}
