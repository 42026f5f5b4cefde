/*
 * Tests rules that need no running server: which stored exceptions a context rethrows and how, how
 * reasonability edit strings become price ranges with gaps, and how result tokens map to
 * StepResultType and to the kind of a NextStep. failedWith builds a context that holds a single
 * exception, so each maybe-throw method is checked against one stored throwable at a time.
 */
package com.norrerex.server.workflow;

import com.norrerex.exceptions.AuthorizationException;
import com.norrerex.exceptions.CommunicationException;
import com.norrerex.exceptions.DataValidationException;
import com.norrerex.exceptions.ExceptionDetails;
import com.norrerex.exceptions.SystemException;
import com.norrerex.server.logger.LoggerImpl;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WorkflowRulesTest
{
    /**
     * Shared details for the exceptions built below; the values only fill the constructors.
     */
    private static final ExceptionDetails DETAILS = new ExceptionDetails("detail", "now", (short) 1, 42);

    private static Flows.Context failedWith(Throwable p_ex)
    {
        Flows.Context context = new Flows.Context();
        context.setException(p_ex);
        return context;
    }

    @Test
    void storedExceptionsAreRethrownOnlyAsTheCommentsSay()
    {
        CommunicationException comm = new CommunicationException("comm", DETAILS);
        // Communication, system and authorization exceptions are rethrown as the same instance; a
        // data validation exception is not.
        assertSame(comm, assertThrows(CommunicationException.class, failedWith(comm)::maybeThrowCommSysAuth));
        SystemException sys = new SystemException("sys", DETAILS);
        assertSame(sys, assertThrows(SystemException.class, failedWith(sys)::maybeThrowCommSysAuth));
        AuthorizationException auth = new AuthorizationException("auth", DETAILS);
        assertSame(auth, assertThrows(AuthorizationException.class, failedWith(auth)::maybeThrowCommSysAuth));
        assertDoesNotThrow(failedWith(new DataValidationException("data", DETAILS))::maybeThrowCommSysAuth);
        // With an IllegalArgumentException stored, maybeThrowException(RuntimeException.class)
        // does not throw.
        assertDoesNotThrow(() -> failedWith(new IllegalArgumentException()).maybeThrowException(RuntimeException.class));

        IllegalStateException runtime = new IllegalStateException();
        // Runtime exceptions and errors are rethrown as they are; the checked communication
        // exception comes out wrapped in a RuntimeException with the original as its cause; with
        // nothing stored, nothing is thrown.
        assertSame(runtime, assertThrows(IllegalStateException.class, failedWith(runtime)::maybeThrowAsRuntimeOrError));
        AssertionError error = new AssertionError();
        assertSame(error, assertThrows(AssertionError.class, failedWith(error)::maybeThrowAsRuntimeOrError));
        RuntimeException wrapped = assertThrows(RuntimeException.class, failedWith(comm)::maybeThrowAsRuntimeOrError);
        assertSame(comm, wrapped.getCause());
        assertDoesNotThrow(new Flows.Context()::maybeThrowAsRuntimeOrError);
    }

    @Test
    void reasonabilityEditsParseRangesAndGaps()
    {
        ArrayList<ConfiguredReasonabilityEdits> edits = new ArrayList<ConfiguredReasonabilityEdits>();
        // The string holds pairs of a range and a gap: MIN-1.5 with 0.05 and 1.5-MAX with 0.10.
        // MIN and MAX become minus and plus infinity, the results are added to the given list, and
        // 0.10 prints as 0.1.
        new ConfiguredReasonabilityEdits().setEdit(new String[] { "MIN-1.5,0.05,1.5-MAX,0.10" }, new LoggerImpl(), edits);
        assertEquals(2, edits.size());
        assertEquals(List.of("-Infinity", "1.5", "0.05"), List.of(edits.get(0).getLeftValue().toString(),
            edits.get(0).getRightValue().toString(), edits.get(0).getPreferredPriceGap().toString()));
        assertEquals(List.of("1.5", "Infinity", "0.1"), List.of(edits.get(1).getLeftValue().toString(),
            edits.get(1).getRightValue().toString(), edits.get(1).getPreferredPriceGap().toString()));

        // A final range with no gap after it makes setEdit throw NoSuchElementException.
        assertThrows(NoSuchElementException.class,
            () -> new ConfiguredReasonabilityEdits().setEdit(new String[] { "MIN-1.5,0.05,1.5-MAX" }, new LoggerImpl(), edits));
    }

    @Test
    void resultTypesAndNextStepKinds()
    {
        // Only tokens in parentheses name the special kinds: a bare DEFAULT is an ordinary value,
        // and an unknown token in parentheses is rejected.
        assertEquals(StepResultType.DEFAULT, StepResultType.fromString("(DEFAULT)"));
        assertEquals(StepResultType.EXCEPTION, StepResultType.fromString("(EXCEPTION)"));
        assertEquals(StepResultType.VALUE, StepResultType.fromString("DEFAULT"));
        assertThrows(IllegalArgumentException.class, () -> StepResultType.fromString("(OTHER)"));

        NextStep byDefault = new NextStep(new StepId("A"), "d", null, StepResultType.DEFAULT);
        NextStep onError = new NextStep(new StepId("A"), "e", null, StepResultType.EXCEPTION);
        NextStep byValue = new NextStep(new StepId("A"), "v", Enums.UnaryEnum.OK, StepResultType.VALUE);
        // isDefault and isExceptionHandler follow the result type alone, so a VALUE next step is
        // neither.
        assertTrue(byDefault.isDefault() && !byDefault.isExceptionHandler());
        assertTrue(onError.isExceptionHandler() && !onError.isDefault());
        assertFalse(byValue.isDefault() || byValue.isExceptionHandler());
    }
}
