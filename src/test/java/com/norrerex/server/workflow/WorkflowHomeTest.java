/*
 * Boots a server from an inline config that defines three workflows built from the Flows steps,
 * then runs them through WorkflowHome's engines. Route branches on Check's True or False to Big or
 * Small, Recovering sends Act's exception to Recover, and Unhandled has no exception path, so its
 * failures go to the engine's handler. The tests check routing, exception paths, handler and
 * observer events, the step-by-step executor's stack and reset, transaction cleanup, and the
 * rejection of unknown lookups and bad configurations. Each test boots the server again and looks
 * up the home afresh.
 */
package com.norrerex.server.workflow;

import com.norrerex.infrastructureServices.foundationFramework.HomeFactory;
import com.norrerex.infrastructureServices.foundationFramework.exceptionHandling.FatalFoundationFrameworkException;
import com.norrerex.server.dependencyFramework.ServerRun;
import com.norrerex.server.logger.ConsoleLogHandler;
import com.norrerex.server.logger.LogLevel;
import com.norrerex.server.logger.LoggerFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WorkflowHomeTest
{
    /**
     * Each next entry maps a result to a step: (DEFAULT) matches any result, (EXCEPTION) is taken
     * when the step throws, and FINAL ends the run. Route and Recovering declare Flows.Context as
     * context class, while Unhandled declares BaseContext.
     */
    private static final String CONFIG = ServerRun.CONFIG_HOME + """
        processName=WorkflowTest
        homes=DIFConfigHome,WorkflowHome,DIFLastHome
        WorkflowHome.class=com.norrerex.server.workflow.WorkflowHomeImpl
        WorkflowHome.workflows=Route, Recovering, Unhandled
        WorkflowHome.workflow(Route).contextClass=com.norrerex.server.workflow.Flows$Context
        WorkflowHome.workflow(Route).steps=Check,Big,Small
        WorkflowHome.step(Route.Check).class=com.norrerex.server.workflow.Flows$Check
        WorkflowHome.step(Route.Check).description=Compares the input with the limit
        WorkflowHome.step(Route.Check).params=limit=10
        WorkflowHome.step(Route.Check).next=True:Big,False:Small
        WorkflowHome.step(Route.Big).class=com.norrerex.server.workflow.Flows$Act
        WorkflowHome.step(Route.Big).description=Big input
        WorkflowHome.step(Route.Big).next=(DEFAULT):FINAL
        WorkflowHome.step(Route.Small).class=com.norrerex.server.workflow.Flows$Act
        WorkflowHome.step(Route.Small).description=Small input
        WorkflowHome.step(Route.Small).next=OK:FINAL
        WorkflowHome.workflow(Recovering).contextClass=com.norrerex.server.workflow.Flows$Context
        WorkflowHome.workflow(Recovering).steps=Act,Recover
        WorkflowHome.step(Recovering.Act).class=com.norrerex.server.workflow.Flows$Act
        WorkflowHome.step(Recovering.Act).description=May fail
        WorkflowHome.step(Recovering.Act).next=OK:FINAL,(EXCEPTION):Recover
        WorkflowHome.step(Recovering.Recover).class=com.norrerex.server.workflow.Flows$Check
        WorkflowHome.step(Recovering.Recover).description=Recovers
        WorkflowHome.step(Recovering.Recover).next=(DEFAULT):FINAL
        WorkflowHome.workflow(Unhandled).contextClass=com.norrerex.server.workflow.BaseContext
        WorkflowHome.workflow(Unhandled).steps=Act
        WorkflowHome.step(Unhandled.Act).class=com.norrerex.server.workflow.Flows$Act
        WorkflowHome.step(Unhandled.Act).description=May fail
        WorkflowHome.step(Unhandled.Act).next=OK:FINAL
        """;

    private WorkflowHome home;

    @BeforeEach
    void start() throws Exception
    {
        ServerRun.run(CONFIG);
        home = (WorkflowHome) HomeFactory.getInstance().findHome(WorkflowHome.HOME_NAME);
    }

    private Flows.Context run(String p_workflow, int p_input, Exception p_failure)
    {
        return run(p_workflow, p_input, p_failure, false);
    }

    /**
     * A fresh context per run keeps each run's visited steps and transactions apart.
     */
    private Flows.Context run(String p_workflow, int p_input, Exception p_failure, boolean p_nested)
    {
        Flows.Context context = new Flows.Context();
        context.input = p_input;
        context.failure = p_failure;
        context.nested = p_nested;
        // The stateless executor runs from the first step until FINAL.
        home.getWorkflow(Flows.Context.class, p_workflow).getStatelessExecutor().autoExecute(context);
        return context;
    }

    @Test
    void configuredWorkflowRunsAlongTheResultsToFinal()
    {
        // Input 20 is above the limit 10, so True leads to Big and Big's default goes to FINAL;
        // input 5 gives False, then Small, then OK to FINAL.
        assertEquals(List.of("Check", "Big"), run("Route", 20, null).visited);
        assertEquals(List.of("Check", "Small"), run("Route", 5, null).visited);
    }

    @Test
    void failingStepTakesItsExceptionPathWithTheExceptionOnTheContext()
    {
        IllegalStateException failure = new IllegalStateException("boom");
        // Act throws, its (EXCEPTION) entry leads to Recover, and the context keeps the very same
        // exception instance.
        Flows.Context context = run("Recovering", 0, failure);
        assertEquals(List.of("Act", "Recover"), context.visited);
        assertSame(failure, context.getException());
    }

    @Test
    void withoutExceptionPathTheHandlerGetsTheExceptionAndTheRunEnds()
    {
        IWorkflowEngine<Flows.Context> engine = home.getWorkflow(Flows.Context.class, "Unhandled");
        Flows.Handler handler = new Flows.Handler();
        // run looks the engine up again by name, so these runs reach this handler only because the
        // lookup returns the same engine.
        engine.setExceptionHandler(handler);
        run("Unhandled", 0, new IllegalStateException("state"));
        run("Unhandled", 0, new Exception("checked"));
        // Runtime and checked exceptions reach separate handler methods and are not rethrown, so
        // each run returns normally.
        assertEquals(List.of("runtime state", "exception checked"), handler.handled);

        Flows.Context context = new Flows.Context();
        // The handler rethrows a WorkflowException; the observer still gets the failed and end
        // events, but no executed event for Act.
        context.failure = new WorkflowException("rethrown");
        Flows.Observer observer = new Flows.Observer();
        assertThrows(WorkflowException.class, () -> engine.getStatelessExecutor().autoExecute(context, observer));
        assertEquals(List.of("begin", "executing Act", "failed Act", "end"), observer.events);
    }

    @Test
    void executorStepsKeepsItsStackAndResets()
    {
        IWorkflowEngine<Flows.Context> engine = home.getWorkflow(Flows.Context.class, "Route");
        Flows.Context context = new Flows.Context();
        Flows.Observer observer = new Flows.Observer();
        IWorkflowExecutor<Flows.Context> executor = engine.createExecutor(context, true);
        executor.setWorkflowObserver(observer);
        // The context's input is 0, so the first step runs Check, gets False and moves to Small;
        // the second step runs Small to FINAL, returns false and stops the executor.
        assertTrue(executor.executeStep());
        assertEquals("Small", executor.getCurrentStep().getID().getName());
        assertEquals(false, executor.executeStep());
        assertTrue(executor.isStopped());
        assertEquals(List.of("begin", "executing Check", "executed Check False -> Small",
            "executing Small", "executed Small OK -> FINAL", "end"), observer.events);
        // The stack holds the executed steps in order.
        assertEquals(List.of("Check", "Small"), executor.getStack().stream().map(s -> s.getID().getName()).toList());
        // moveBack goes from Small to Check and stays on Check at the bottom; moveForward returns
        // to Small. Moving runs no step, so visited is unchanged.
        assertEquals("Small", executor.moveBack().getID().getName());
        assertEquals("Check", executor.moveBack().getID().getName());
        assertEquals("Check", executor.moveBack().getID().getName());
        assertEquals("Small", executor.moveForward().getID().getName());
        assertEquals(List.of("Check", "Small"), context.visited);

        Flows.Context next = new Flows.Context();
        next.input = 11;
        // reset takes the new context, empties the stack and returns to the first step; input 11
        // is above 10, so the run goes to Big.
        executor.reset(next);
        assertEquals(List.of(), executor.getStack());
        assertEquals("Check", executor.getCurrentStep().getID().getName());
        executor.autoExecute();
        assertEquals(List.of("Check", "Big"), next.visited);
    }

    @Test
    void observerRollsBackOnExceptionElseCommitsTheRootTransaction()
    {
        // In a normal run the root commit happens while Check's transaction is still open; in a
        // failed run the rollback comes first and the commit finds nothing open.
        assertEquals(List.of("commitRoot inTransaction=true"), run("Route", 5, null).transactions);
        Flows.Context failed = run("Unhandled", 0, new IllegalStateException("boom"));
        assertEquals(List.of("rollback", "commitRoot inTransaction=false"), failed.transactions);
        assertEquals(false, failed.inTransaction());

        ByteArrayOutputStream alarms = new ByteArrayOutputStream();
        // Sends ALARM-level log output to a buffer so the leftover-transaction alarm can be read.
        LoggerFactory.getInstance().getDefault().setHandler(LogLevel.ALARM, new ConsoleLogHandler(new PrintStream(alarms, true, StandardCharsets.UTF_8)));
        Flows.Context nested = run("Route", 5, null, true);
        String alarm = alarms.toString(StandardCharsets.UTF_8);
        // The nested run leaves a second level open; the alarm reports nesting level 2 with a
        // stack trace, and the context ends with no transaction open.
        assertTrue(alarm.contains("nestingLevel(2)") && alarm.contains("STACK TRACE OF LEFTOVER TRANSACTION"), alarm);
        assertEquals(false, nested.inTransaction());
    }

    @Test
    void unknownWorkflowsAndStructuresAreRejected()
    {
        assertThrows(WorkflowNotFoundException.class, () -> home.getWorkflow(Flows.Context.class, "Missing"));
        // Route is declared with Flows.Context, so looking it up with BaseContext fails; Unhandled
        // is declared with BaseContext, so both lookups return the same engine.
        assertThrows(WorkflowNotFoundException.class, () -> home.getWorkflow(BaseContext.class, "Route"));
        assertSame(home.getWorkflow(Flows.Context.class, "Unhandled"), home.getWorkflow(BaseContext.class, "Unhandled"));

        // The appended entry gives Small a next step that names no defined step; startup fails,
        // and the cause names that step.
        String unknownStep = CONFIG + "WorkflowHome.step(Route.Small).next=OK:Nowhere\n";
        Throwable cause = assertThrows(FatalFoundationFrameworkException.class, () -> ServerRun.run(unknownStep)).getCause();
        assertInstanceOf(WorkflowException.class, cause);
        assertTrue(cause.getMessage().contains("next(Nowhere)"), cause.getMessage());

        // Act defines no setParam of its own, and giving Big a param makes startup fail with that
        // message.
        String stepWithoutParams = CONFIG + "WorkflowHome.step(Route.Big).params=size=1\n";
        cause = assertThrows(FatalFoundationFrameworkException.class, () -> ServerRun.run(stepWithoutParams)).getCause();
        assertTrue(cause.getMessage().contains("Unexpected param for step"), cause.getMessage());

        // An engine with no steps fails structure validation and the next-step lookup for an
        // unknown ID.
        WorkflowEngineImpl<Flows.Context> empty = new WorkflowEngineImpl<Flows.Context>(Flows.Context.class);
        assertThrows(WorkflowException.class, empty::validateWorkflowStructure);
        assertThrows(WorkflowException.class, () -> empty.getNextSteps(new StepId("None")));
    }
}
