/*
 * Provides the workflow pieces that WorkflowHomeTest's config names by class: a context that
 * records visited steps and transaction calls, two steps, an exception handler and an observer
 * that both record what reaches them as text. The test sets the context's input, nested flag and
 * failure before a run; the steps read them and write their step names back to the context, and
 * the test asserts on these lists.
 */
package com.norrerex.server.workflow;

import com.norrerex.infrastructureServices.foundationFramework.utilities.Transaction;
import com.norrerex.server.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The caller's side of the workflows in the tests: a context, steps and an exception handler.
 */
public final class Flows
{
    private Flows()
    {
    }

    /**
     * visited and transactions are filled during a run; input, nested and failure are set by the
     * test beforehand.
     */
    public static class Context extends BaseContext
    {
        final List<String> visited = new ArrayList<String>();
        final List<String> transactions = new ArrayList<String>();
        int input;
        boolean nested;
        Exception failure;

        public String getSession()
        {
            return "Session";
        }

        public String getDescription()
        {
            return "test context";
        }

        public void rollbackTransaction()
        {
            // Records the call and then runs the base rollback.
            transactions.add("rollback");
            super.rollbackTransaction();
        }

        public void commitRootTransaction()
        {
            // Records whether a transaction is still open at root commit: true after a normal run,
            // false after a rollback.
            transactions.add("commitRoot inTransaction=" + inTransaction());
            super.commitRootTransaction();
        }
    }

    /**
     * Opens a transaction, and a nested one when the context asks, and answers whether the input
     * is above its "limit" param.
     */
    public static class Check extends BaseWorkflowStep<Context>
    {
        private int limit;

        /**
         * The name is ignored and any value is parsed as an int, so a non-numeric value throws
         * NumberFormatException; with no param, limit stays 0.
         */
        public void setParam(String p_name, String p_value)
        {
            limit = Integer.parseInt(p_value);
        }

        public Enum execute(Context p_context)
        {
            p_context.visited.add(getID().getName());
            // Every run opens a transaction on the context; when nested is set, a second one is
            // opened directly, which leaves a nested transaction at the end of the run.
            p_context.startTransaction();
            if (p_context.nested)
            {
                Transaction.startTransaction();
            }
            // Strictly greater: with limit 10, input 20 gives True and input 10 gives False.
            return p_context.input > limit ? Enums.BooleanEnum.True : Enums.BooleanEnum.False;
        }

        public Class<? extends Enum> getResultType()
        {
            return Enums.BooleanEnum.class;
        }
    }

    /**
     * Records its visit; opens a transaction and throws the context's failure when one is set.
     */
    public static class Act extends BaseWorkflowStep<Context>
    {
        public Enum execute(Context p_context) throws Exception
        {
            p_context.visited.add(getID().getName());
            // The transaction is opened before throwing so that a failed run ends with a
            // transaction open.
            if (p_context.failure != null)
            {
                p_context.startTransaction();
                // The context's exception is thrown as it is, whether runtime, checked or a
                // WorkflowException.
                throw p_context.failure;
            }
            return Enums.UnaryEnum.OK;
        }

        public Class<? extends Enum> getResultType()
        {
            return Enums.UnaryEnum.class;
        }
    }

    public static class Handler implements IWorkflowExceptionHandler
    {
        final List<String> handled = new ArrayList<String>();

        public void handleRuntimeException(RuntimeException e)
        {
            handled.add("runtime " + e.getMessage());
        }

        public void handleException(Exception e)
        {
            handled.add("exception " + e.getMessage());
        }

        public void handleWorkflowException(WorkflowException e) throws WorkflowException
        {
            handled.add("workflow " + e.getMessage());
            // Unlike the other handlers, this one rethrows, so a WorkflowException leaves the run.
            throw e;
        }

        public void handleError(Error err)
        {
            handled.add("error " + err.getMessage());
        }

        public void setLogger(Logger logger)
        {
        }
    }

    /**
     * Records the events a run sends to its observer.
     */
    public static class Observer implements IWorkflowObserver<Context>
    {
        final List<String> events = new ArrayList<String>();

        public void workflowBegin(IWorkflowEngine<Context> p_workflow, Context p_context)
        {
            events.add("begin");
        }

        /**
         * The event text uses the step ID as a string, which the test expects to be the step name.
         */
        public void stepExecuting(IWorkflowStep<Context> p_step)
        {
            events.add("executing " + p_step.getID());
        }

        public void stepExecuted(IWorkflowStep<Context> p_step, Enum p_resultValue, NextStep p_nextStep)
        {
            events.add("executed " + p_step.getID() + " " + p_resultValue + " -> " + p_nextStep);
        }

        public void stepFailed(IWorkflowStep<Context> p_step, Throwable p_exception)
        {
            events.add("failed " + p_step.getID());
        }

        public void workflowEnd(IWorkflowEngine<Context> p_workflow, Context p_context)
        {
            events.add("end");
        }
    }
}
