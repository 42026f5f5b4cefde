/*
 * Tests emit points against the framework's remote and local transaction timers. Configured points
 * are registered in the configuration registry and driven through enter and exit, and the event
 * types the remote timer recorded for each point's registry ID are compared with expected lists.
 * The other tests cover the thread context: making a transaction UID once, saving, resetting and
 * restoring it, and deriving a UID from an order id, which is also set on the local timer. Cleanup
 * after each test zeroes the local entity ID and the generated UID, so no UID carries into the
 * next test.
 */
package com.norrerex.server.transactionTiming;

import com.norrerex.idl.cmiOrder.ExchangeFirmStruct;
import com.norrerex.idl.cmiOrder.OrderIdStruct;
import com.norrerex.infrastructureServices.foundationFramework.FoundationFramework;
import com.norrerex.infrastructureServices.instrumentationService.EntityID;
import com.norrerex.instrumentationService.transactionTimingCommon.TransactionTimer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class EmitPointTest
{
    /**
     * Collects the events the emit points send; eventsOf reads them back from here.
     */
    private static final TransactionTimer REMOTE = FoundationFramework.getInstance()
        .getInstrumentationService().getTransactionTimerFactory().getRemoteTransactionTimer();
    /**
     * Holds the entity ID that the order-id helper publishes; cleanup sets it back to 0.
     */
    private static final TransactionTimer LOCAL = FoundationFramework.getInstance()
        .getInstrumentationService().getTransactionTimerFactory().getLocalTransactionTimer();

    /**
     * contextIsSavedAndRestored asserts there is no saved context at its start, which relies on
     * this reset having run after any earlier test.
     */
    @AfterEach
    void clearThreadContext()
    {
        LOCAL.setEntityID(0);
        EmitPoint.clearGeneratedUID();
    }

    /**
     * Registers the configuration under the name before creating the point, so the registry holds
     * it when the point is used; the flags set whether events are sent and whether they need a
     * tracked UID.
     */
    private static EmitPoint configure(String p_name, boolean p_isOn, boolean p_trackOnlyIfUIDSet)
    {
        EmitPointConfiguration config = new EmitPointConfiguration(p_name, true, p_isOn);
        config.setIsTrackOnlyIfUIDSet(p_trackOnlyIfUIDSet);
        EmitPointConfigurationRegistry.getInstance().update(p_name, config);
        return new EmitPoint(p_name);
    }

    private static List<Integer> eventsOf(String p_name)
    {
        // The timer keeps events from all points and all tests, so filtering by this point's
        // registry ID keeps only its own events, in the order they were sent.
        long id = EmitPointConfigurationRegistry.getInstance().get(p_name).getRegistryID();
        return REMOTE.getEvents().stream().filter(e -> e.registryId() == id).map(e -> e.eventType()).toList();
    }

    @Test
    void enterAndExitSendEventsOnlyWhenOn()
    {
        EmitPoint on = configure("Test.On", true, false);
        EmitPoint off = configure("Test.Off", false, false);
        on.enter();
        on.exit(false);
        on.enter();
        on.exit(true);
        off.enter();
        off.exit(false);
        // Each enter records 0, exit(false) records 1 and exit(true) records 2, giving 0, 1, 0, 2;
        // the Off point records nothing.
        assertEquals(List.of(0, 1, 0, 2), eventsOf("Test.On"));
        assertEquals(List.of(), eventsOf("Test.Off"));
    }

    @Test
    void trackOnlyIfUIDSetSendsEventsOnlyForATrackedUID()
    {
        EmitPoint tracked = configure("Test.Tracked", true, true);
        // With trackOnlyIfUIDSet, an ID whose last part is 0 sends no events, while 77 below sends
        // both.
        tracked.enterWithID(EntityID.createID((short) 0, (short) 5, 0));
        tracked.exit(false);
        assertEquals(List.of(), eventsOf("Test.Tracked"));
        tracked.enterWithID(EntityID.createID((short) 0, (short) 5, 77));
        tracked.exit(false);
        // The list is cumulative, but the first pair recorded nothing, so only the second pair's 0
        // and 1 appear.
        assertEquals(List.of(0, 1), eventsOf("Test.Tracked"));
    }

    @Test
    void createTransactionIdIfRequiredMakesTheUIDOnce()
    {
        // The first call makes a UID with a non-zero transaction number; the second call leaves
        // that UID unchanged.
        EmitPoint.createTransactionIdIfRequired();
        long uid = EmitPointContext.getThreadContext().getUID();
        assertNotEquals(0, EntityID.getTransactionNumber(uid));
        EmitPoint.createTransactionIdIfRequired();
        assertEquals(uid, EmitPointContext.getThreadContext().getUID());
    }

    @Test
    void contextIsSavedAndRestored()
    {
        // Returns null while the thread has no UID.
        assertNull(EmitPoint.saveThreadContext());
        EmitPoint.createTransactionIdIfRequired();
        long uid = EmitPointContext.getThreadContext().getUID();
        EmitPointContext saved = EmitPoint.saveThreadContext();
        // Resetting zeroes the UID; setContext then puts back the saved one.
        EmitPoint.resetContext();
        assertEquals(0, EmitPointContext.getThreadContext().getUID());
        EmitPoint.setContext(saved);
        assertEquals(uid, EmitPointContext.getThreadContext().getUID());
    }

    @Test
    void uidHelperDerivesTheUIDFromTheOrderIdAndPublishesIt()
    {
        OrderIdStruct id = new OrderIdStruct();
        id.executingOrGiveUpFirm = new ExchangeFirmStruct();
        id.executingOrGiveUpFirm.exchange = "X";
        id.executingOrGiveUpFirm.firmNumber = "123";
        id.branch = "AB";
        id.branchSequenceNumber = 42;
        id.correspondentFirm = "CF";
        id.orderDate = "20261212";
        EmitPointUIDHelper.generateUID(id);
        // The UID's last part is the hash of the exchange, firm number, branch, sequence number as
        // decimal text, correspondent firm and order date joined in that order, e.g. "X", "123",
        // "AB", "42", "CF" and the date.
        long expected = EntityID.createID((short) 2, (short) 0, "X123AB42CF20261212".hashCode());
        assertEquals(expected, EmitPointContext.getThreadContext().getUID());
        // The same UID also becomes the local timer's entity ID, which is why cleanup resets it.
        assertEquals(expected, LOCAL.getEntityID());
    }
}
