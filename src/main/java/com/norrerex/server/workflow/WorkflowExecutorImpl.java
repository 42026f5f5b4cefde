/*
 * Runs one workflow on one context step by step. Each executeStep runs the step at the current
 * position and asks the engine for the transition matching the result, or for the step's
 * exception-handler transition when the step throws, and makes the target the next step. The steps
 * run are kept on a stack whose position can move back and forth, and running a step at an earlier
 * position drops the stack entries after it. The begin and end observer notifications are each
 * sent at most once per reset.
 */
package com.norrerex.server.workflow;

import com.norrerex.server.logger.Logger;
import com.norrerex.server.logger.MsgBuilder;
import com.norrerex.server.transactionTiming.EmitPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * One run of a workflow on a context: runs the current step, picks the next one by the step's
 * result, and keeps the stack of steps run. The position can be moved along the stack without
 * running steps; executeStep runs the step at the current position.
 */
public class WorkflowExecutorImpl<C extends IWorkflowContext> implements IWorkflowExecutor<C>
{
    private final IWorkflowEngine<C> engine;
    private final boolean logTransitions;
    private final Logger logger;
    private final List<IWorkflowStep<C>> stack = new ArrayList<IWorkflowStep<C>>();
    private IWorkflowObserver<C> observer;
    private C context;
    private IWorkflowStep<C> nextStep;
    /**
     * Index into the stack of the current step; it equals the stack's size when the current step
     * is nextStep, which is not yet on the stack.
     */
    private int position;
    private boolean begun;
    private boolean stopped;

    public WorkflowExecutorImpl(IWorkflowEngine<C> p_engine, C p_context, boolean p_logTransitions, Logger p_logger)
    {
        engine = p_engine;
        logTransitions = p_logTransitions;
        logger = p_logger;
        reset(p_context);
    }

    public void autoExecute()
    {
        while (executeStep())
        {
        }
    }

    public boolean isStopped()
    {
        return stopped;
    }

    /**
     * Runs the current step; returns true while more steps remain.
     */
    public boolean executeStep()
    {
        // With no current step, as with an engine that has no first step, this returns false
        // without any observer notification.
        IExecutableWorkflowStep<C> step = (IExecutableWorkflowStep<C>) getCurrentStep();
        if (stopped || step == null)
        {
            return false;
        }
        IWorkflowObserver<C> obs = getWorkflowObserver();
        if (!begun)
        {
            begun = true;
            if (obs != null) obs.workflowBegin(engine, context);
        }
        // Drops whatever lies past the position before pushing. With stack A,B,C after one
        // moveBack the position is 2, and running C again leaves A,B,C with position 3, discarding
        // any path taken after C before.
        stack.subList(position, stack.size()).clear();
        stack.add(step);
        position = stack.size();

        if (obs != null) obs.stepExecuting(step);
        EmitPoint emitPoint = step.getEmitPoint();
        emitPoint.enter();
        Enum result = null;
        NextStep next;
        // Errors as well as exceptions are caught, so both can lead to the error transition.
        try
        {
            result = step.execute(context);
            emitPoint.exit(false);
            next = engine.getNextStep(step.getID(), result);
            if (obs != null) obs.stepExecuted(step, result, next);
        }
        catch (Exception | Error ex)
        {
            emitPoint.exit(true);
            if (obs != null) obs.stepFailed(step, ex);
            context.setException(ex);
            // The step's first exception-handler transition is taken; without one the run ends
            // here.
            next = getErrorStep(step);
            if (next == null)
            {
                try
                {
                    handle(ex);
                }
                finally
                {
                    // The end notification is sent even when handle throws.
                    end(obs);
                }
                return false;
            }
        }
        if (logTransitions)
        {
            // On the error path the result logged is null.
            logger.info(MsgBuilder.get().add("Transition").add("workflow", engine.getName()).add("from", step.getID())
                .add("result", result).add("to", next));
        }
        // The run ends when there is no transition, when the transition leads to FINAL_STEP, or
        // when the engine has no step of that id.
        nextStep = next == null || IWorkflowEngine.FINAL_STEP.equals(next.getID()) ? null : engine.getStep(next.getID());
        if (nextStep == null)
        {
            end(obs);
        }
        // True unless end ran, so the last step of a run returns false.
        return !stopped;
    }

    private NextStep getErrorStep(IWorkflowStep<C> p_step)
    {
        for (NextStep next : engine.getNextSteps(p_step.getID()))
        {
            if (next.isExceptionHandler())
            {
                return next;
            }
        }
        return null;
    }

    /**
     * Hands the exception to the engine's handler by its kind; only a WorkflowException may be
     * rethrown to the caller.
     */
    private void handle(Throwable p_ex)
    {
        IWorkflowExceptionHandler handler = engine.getExceptionHandler();
        if (handler == null)
        {
            // With no handler the exception goes no further; it stays only in the context, through
            // setException.
            return;
        }
        if (p_ex instanceof WorkflowException)
        {
            handler.handleWorkflowException((WorkflowException) p_ex);
        }
        else if (p_ex instanceof RuntimeException)
        {
            handler.handleRuntimeException((RuntimeException) p_ex);
        }
        else if (p_ex instanceof Error)
        {
            handler.handleError((Error) p_ex);
        }
        else
        {
            handler.handleException((Exception) p_ex);
        }
    }

    private void end(IWorkflowObserver<C> p_observer)
    {
        stopped = true;
        if (p_observer != null) p_observer.workflowEnd(engine, context);
    }

    public IWorkflowStep<C> getCurrentStep()
    {
        // Past the end of the stack, the current step is the one chosen by the last run, or the
        // first step after a reset.
        return position < stack.size() ? stack.get(position) : nextStep;
    }

    public IWorkflowStep<C> moveBack()
    {
        if (position > 0)
        {
            position--;
        }
        return getCurrentStep();
    }

    public IWorkflowStep<C> moveForward()
    {
        if (position < stack.size())
        {
            position++;
        }
        return getCurrentStep();
    }

    public List<IWorkflowStep<C>> getStack()
    {
        return new ArrayList<IWorkflowStep<C>>(stack);
    }

    public void reset(C newContext)
    {
        context = newContext;
        stack.clear();
        position = 0;
        // The constructor calls reset too, so a new executor starts at the engine's first step
        // with an empty stack.
        nextStep = engine.getFirstStep();
        begun = false;
        stopped = false;
    }

    public C getContext()
    {
        return context;
    }

    /**
     * This executor's own observer when set, else the engine's default.
     */
    public IWorkflowObserver getWorkflowObserver()
    {
        return observer != null ? observer : engine.getDefaultObserver();
    }

    public void setWorkflowObserver(IWorkflowObserver<C> p_observer)
    {
        observer = p_observer;
    }
}
