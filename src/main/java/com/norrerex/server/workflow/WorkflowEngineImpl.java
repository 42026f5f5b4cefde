/*
 * Holds a workflow's steps and, for each step, one ordered list of transitions that getNextStep
 * searches to pick what follows a step's result. Steps are built with addStep and setNextStep,
 * checked with validateWorkflowStructure and prepared with initialize. Each run then goes through
 * a new WorkflowExecutorImpl, which reads the steps, transitions, exception handler and default
 * observer back from here. As its own stateless executor, autoExecute makes a fresh executor per
 * call.
 */
package com.norrerex.server.workflow;

import com.norrerex.server.dependencyFramework.DIFCommonConfig;
import com.norrerex.server.logger.Logger;
import com.norrerex.server.logger.MsgBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A workflow: its steps by id, each with its result transitions, default and error next step.
 * Every run gets its own executor; the engine itself keeps no run state.
 */
public class WorkflowEngineImpl<C extends IWorkflowContext> implements IWorkflowEngine<C>, IWorkflowStatelessExecutor<C>
{
    private final Class<? extends IWorkflowContext> contextClass;
    /**
     * LinkedHashMaps keep steps in the order they were added, and getSteps and initialize follow
     * that order.
     */
    private final Map<StepId, IExecutableWorkflowStep<C>> steps = new LinkedHashMap<StepId, IExecutableWorkflowStep<C>>();
    private final Map<StepId, List<NextStep>> nextSteps = new LinkedHashMap<StepId, List<NextStep>>();
    private StepId firstStepId;
    private String name;
    private String description;
    private IWorkflowExceptionHandler exceptionHandler;
    private IWorkflowObserver<C> defaultObserver;
    private boolean acyclic;
    private Logger logger;
    private DIFCommonConfig commonConfig;

    public WorkflowEngineImpl(Class<? extends IWorkflowContext> p_contextClass)
    {
        contextClass = p_contextClass;
    }

    /**
     * The class of the contexts this workflow runs.
     */
    public Class<? extends IWorkflowContext> getContextClass()
    {
        return contextClass;
    }

    public void addStep(IExecutableWorkflowStep<C> step, List<NextStep> stepNextSteps, NextStep defaultNextStep, NextStep errorNextStep)
    {
        // The transitions go into one list: result transitions first, then the default, then the
        // error step. Adding a step with an existing id replaces both the step and its list.
        List<NextStep> all = new ArrayList<NextStep>();
        if (stepNextSteps != null) all.addAll(stepNextSteps);
        if (defaultNextStep != null) all.add(defaultNextStep);
        if (errorNextStep != null) all.add(errorNextStep);
        steps.put(step.getID(), step);
        nextSteps.put(step.getID(), all);
    }

    /**
     * @throws WorkflowException when there is no first step, or a transition names a step that is
     *         neither added nor FINAL_STEP.
     */
    public void validateWorkflowStructure()
    {
        // Only the first step and the targets of transitions are checked, so steps that no
        // transition reaches, and cycles, both pass.
        if (firstStepId == null || !steps.containsKey(firstStepId))
        {
            throw new WorkflowException(MsgBuilder.get().add("No first step in").add("workflow", name).end());
        }
        for (Map.Entry<StepId, List<NextStep>> entry : nextSteps.entrySet())
        {
            for (NextStep next : entry.getValue())
            {
                if (!FINAL_STEP.equals(next.getID()) && !steps.containsKey(next.getID()))
                {
                    throw new WorkflowException(MsgBuilder.get().add("Unknown next step in").add("workflow", name)
                        .add("step", entry.getKey()).add("next", next.getID()).end());
                }
            }
        }
    }

    public IWorkflowStep<C> getStep(StepId id)
    {
        return steps.get(id);
    }

    public void setAsFirstStep(StepId stepId)
    {
        firstStepId = stepId;
    }

    public IWorkflowStep<C> getFirstStep()
    {
        return firstStepId == null ? null : steps.get(firstStepId);
    }

    /**
     * The transition for the result, else the step's default; null when there is neither.
     */
    public NextStep getNextStep(StepId currStepId, Enum result)
    {
        NextStep defaultStep = null;
        for (NextStep next : transitionsOf(currStepId))
        {
            // The result is matched by identity and the first matching result transition wins,
            // while among defaults the last one in the list is kept. For example, with OK leading
            // to B and a default leading to C, result OK gives B and any other result gives C.
            if (next.getTypeOfResult() == StepResultType.VALUE && next.getExecResult() == result)
            {
                return next;
            }
            if (next.isDefault())
            {
                defaultStep = next;
            }
        }
        return defaultStep;
    }

    public List<NextStep> getNextSteps(StepId currStepId) throws WorkflowException
    {
        // A copy, so callers cannot change the engine's transitions through it.
        return new ArrayList<NextStep>(transitionsOf(currStepId));
    }

    private List<NextStep> transitionsOf(StepId p_stepId) throws WorkflowException
    {
        // Every step added by addStep has a list, even an empty one, so null means the id was
        // never added.
        List<NextStep> list = nextSteps.get(p_stepId);
        if (list == null)
        {
            throw new WorkflowException(MsgBuilder.get().add("Unknown step").add("step", p_stepId).add("workflow", name).end());
        }
        return list;
    }

    public IWorkflowExceptionHandler getExceptionHandler()
    {
        return exceptionHandler;
    }

    public void setExceptionHandler(IWorkflowExceptionHandler p_exceptionHandler)
    {
        exceptionHandler = p_exceptionHandler;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String p_name)
    {
        name = p_name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String p_description)
    {
        description = p_description;
    }

    /**
     * Adds one transition of the step, of the given kind, and returns it.
     */
    public NextStep setNextStep(StepId currStepId, Enum result, StepId resultingStepId, String param, StepResultType resultType)
    {
        NextStep next = new NextStep(resultingStepId, param, result, resultType);
        // Adds to the live list, so the step must already be added. Transitions set this way come
        // after those given to addStep and are found after them.
        transitionsOf(currStepId).add(next);
        return next;
    }

    public void initialize()
    {
        for (IExecutableWorkflowStep<C> step : steps.values())
        {
            step.initialize();
        }
    }

    public IWorkflowExecutor<C> createExecutor(C context, boolean logTransitions)
    {
        // The executor logs transitions through the logger from setLogger, and only when
        // logTransitions is true.
        return new WorkflowExecutorImpl<C>(this, context, logTransitions, logger);
    }

    public IWorkflowStatelessExecutor<C> getStatelessExecutor()
    {
        return this;
    }

    public List<IWorkflowStep<C>> getSteps()
    {
        return new ArrayList<IWorkflowStep<C>>(steps.values());
    }

    public void setDefaultObserver(IWorkflowObserver<C> observer)
    {
        defaultObserver = observer;
    }

    public IWorkflowObserver<C> getDefaultObserver()
    {
        return defaultObserver;
    }

    public void setAcyclic(boolean p_acyclic)
    {
        acyclic = p_acyclic;
    }

    public boolean isAcyclic(boolean p_acyclic)
    {
        return acyclic;
    }

    public void autoExecute(C p_context)
    {
        // Runs the workflow to its end on the calling thread, with the default observer and no
        // transition logging.
        createExecutor(p_context, false).autoExecute();
    }

    public void autoExecute(C p_context, IWorkflowObserver<C> observer)
    {
        IWorkflowExecutor<C> executor = createExecutor(p_context, false);
        // The observer given here takes the place of the engine's default for this run only.
        executor.setWorkflowObserver(observer);
        executor.autoExecute();
    }

    public void setLogger(Logger p_logger)
    {
        logger = p_logger;
    }

    public void setCommonConfig(DIFCommonConfig p_commonConfig)
    {
        commonConfig = p_commonConfig;
    }

    public void postInitialize()
    {
    }

    public void postStart()
    {
    }
}
