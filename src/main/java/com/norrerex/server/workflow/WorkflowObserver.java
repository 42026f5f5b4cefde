/*
 * Default observer that writes workflow lifecycle events to a logger at AUDIT level and closes out
 * the context's transactions when a workflow ends. The begin, executed and failed callbacks only
 * log, and stepExecuting does nothing. workflowEnd reads the exception stored on the context. If
 * there is one, it logs it as an alarm, or as info for data validation failures, and rolls back
 * any open transaction. It then calls commitRootTransaction in every case. One logger field is
 * shared by all callbacks: setLogger fills it, or the default logger is fetched on first use.
 */
package com.norrerex.server.workflow;

import com.norrerex.exceptions.DataValidationException;
import com.norrerex.exceptions.NotAcceptedException;
import com.norrerex.exceptions.TransactionFailedException;
import com.norrerex.server.logger.LogLevel;
import com.norrerex.server.logger.Logger;
import com.norrerex.server.logger.LoggerFactory;
import com.norrerex.server.logger.MsgBuilder;

/**
 * This class is the default implementation of the IWorkflowObserver. <br>
 */
public class WorkflowObserver implements IWorkflowObserver<BaseContext>
{
    /**
     * Shared instance returned by getInstance; being protected and non-final, it can be reassigned
     * from the package or from subclasses.
     */
    protected static WorkflowObserver observer = new WorkflowObserver();

    public static WorkflowObserver getInstance() {
        return observer;
    }

    private Logger logger;

    /**
     * Fetches the default logger on the first call unless setLogger has already supplied one, then
     * keeps returning that same logger.
     */
    private Logger getLogger()
    {
        if(logger == null) {
            logger = LoggerFactory.getInstance().getDefault();
        }
        return logger;
    }

    public WorkflowObserver()
    {
    }

    public void stepExecuted(IWorkflowStep p_step, Enum p_resultValue, NextStep p_nextStep)
    {
        // Checking the level first means no message is built when AUDIT logging is off.
        if(getLogger().isLoggable(LogLevel.AUDIT))
        {
            getLogger().audit(MsgBuilder.get()
                .add("Executed")
                .add("step", p_step.getID())
                .add("result", p_resultValue));
        }
    }

    public void stepExecuting(IWorkflowStep p_step)
    {
    }

    public void stepFailed(IWorkflowStep p_step, Throwable p_throwable)
    {
        if(getLogger().isLoggable(LogLevel.AUDIT))
        {
            getLogger().audit(MsgBuilder.get()
                .add("Failed")
                .add("step", p_step.getID())
                .add("err: ")
                .add(p_throwable, true));
        }
    }

    public void workflowBegin(IWorkflowEngine<BaseContext> p_workflow, BaseContext p_context)
    {
        if(getLogger().isLoggable(LogLevel.AUDIT))
        {
            getLogger().audit(MsgBuilder.get()
                .add("Begin")
                .add("workflow", p_workflow.getName())
                .add("for")
                .add("context", p_context.getDescription()));
        }
    }

    public void workflowEnd(IWorkflowEngine<BaseContext> p_workflow, BaseContext p_context)
    {
        Throwable exception = p_context.getException();

        // A stored exception is reported even when AUDIT is disabled, so failures always reach the
        // log.
        if(getLogger().isLoggable(LogLevel.AUDIT) || exception != null)
        {
            MsgBuilder msg = MsgBuilder.get()
                .add("End")
                .add("workflow", p_workflow.getName())
                .add("for")
                .add("context", p_context.getDescription());

            if( exception != null) {
            	boolean logAlarm = true;
                msg.add("EXCEPTION: ");
                // The classes are compared exactly, so subclasses of these three exceptions get no
                // details message added, only the throwable itself.
                if (exception.getClass() == DataValidationException.class) {
                    msg.add(((DataValidationException) exception).details.message);
                    // Validation failures are logged at info instead of alarm.
                    logAlarm = false;
                } else if (exception.getClass() == TransactionFailedException.class) {
                    msg.add(((TransactionFailedException) exception).details.message);
                } else if (exception.getClass() == NotAcceptedException.class) {
                    msg.add(((NotAcceptedException) exception).details.message);
                }
                msg.add(exception, true);

                if (logAlarm) {
                    getLogger().alarm(msg);
                } else {
                    getLogger().info(msg);
                }
            }

            // With an exception and AUDIT enabled, the same message is written twice, first as
            // alarm or info and then as audit.
            if(getLogger().isLoggable(LogLevel.AUDIT)) {
                getLogger().audit(msg);
            }

            // Rollback happens only when the context reports an open transaction, and it runs
            // before the root commit below.
            if( exception != null
                    && p_context.inTransaction())
            {
                getLogger().alarm(MsgBuilder.get()
                    .add("Rolling back workflow transaction because of")
                    .add(" exception: ")
                    .add(exception, true));
                p_context.rollbackTransaction();
            }
        }

        // Reached on every call, with or without an exception, after any rollback above.
        p_context.commitRootTransaction();
    }

    /**
     * Replaces any logger fetched lazily; calling it before events arrive keeps the default logger
     * from being fetched at all.
     */
    public final void setLogger(Logger p_logger)
    {
        logger = p_logger;
    }

    /**
     * Returns an empty string unless the throwable's class is exactly one of the three exception
     * types.
     */
    private String exceptionDetailMsg(Throwable exception) {
        String exceptionDetails = "";
        if (exception.getClass() == DataValidationException.class) {
            exceptionDetails = ((DataValidationException)exception).details.message;
        }
        if (exception.getClass() == TransactionFailedException.class) {
            exceptionDetails = ((TransactionFailedException)exception).details.message;
        }
        if (exception.getClass() == NotAcceptedException.class) {
            exceptionDetails = ((NotAcceptedException)exception).details.message;
        }
        return exceptionDetails;
    }


}
