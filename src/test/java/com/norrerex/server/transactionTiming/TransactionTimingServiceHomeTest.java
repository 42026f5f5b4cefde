/*
 * Boots a server process from an inline properties config that declares two emit points, then
 * drives the transaction timing home through its text commands and checks the command output. One
 * test checks that startup loads each listed point with the type, state and tracking flag given in
 * the config. The other checks that modifyEmitPoint applies one valid change and refuses a bad
 * type, state, flag or point name without changing anything.
 */
package com.norrerex.server.transactionTiming;

import com.norrerex.server.dependencyFramework.ServerRun;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TransactionTimingServiceHomeTest
{
    /**
     * The emit point list is keyed by the process name, and each listed name has its own
     * configuration block; the two points differ in every field, so each printed line identifies
     * one point.
     */
    private static final String CONFIG = """
        processName=TimingTest
        homes=TransactionTimingServiceHome,DIFLastHome
        TransactionTimingServiceHome.class=com.norrerex.server.transactionTiming.TransactionTimingServiceHomeImpl
        TransactionTimingServiceHome.ServerEmitPoints(TimingTest).emitPointList=StartEntry, StartTrace
        TransactionTimingServiceHome.EmitPointConfiguration(StartEntry).emitPointName=StartEntry
        TransactionTimingServiceHome.EmitPointConfiguration(StartEntry).state=On
        TransactionTimingServiceHome.EmitPointConfiguration(StartEntry).type=Normal
        TransactionTimingServiceHome.EmitPointConfiguration(StartEntry).trackOnlyIfUIDSet=false
        TransactionTimingServiceHome.EmitPointConfiguration(StartTrace).emitPointName=StartTrace
        TransactionTimingServiceHome.EmitPointConfiguration(StartTrace).state=Off
        TransactionTimingServiceHome.EmitPointConfiguration(StartTrace).type=Local
        TransactionTimingServiceHome.EmitPointConfiguration(StartTrace).trackOnlyIfUIDSet=true
        DIFLastHome.class=com.norrerex.server.dependencyFramework.DIFLastHome
        """;

    @Test
    void startUpLoadsTheConfiguredEmitPoints() throws Exception
    {
        // The output text of the run is returned and searched; each assertion's message prints the
        // whole output when it fails.
        String out = ServerRun.run(CONFIG, "showAllEmitPoints");
        assertTrue(out.contains("EmitPoint name = StartEntry, type = Normal, state = On, trackOnlyIfUIDSet = false"), out);
        assertTrue(out.contains("EmitPoint name = StartTrace, type = Local, state = Off, trackOnlyIfUIDSet = true"), out);
    }

    @Test
    void modifyEmitPointAppliesAGoodChangeAndRefusesBadOnes() throws Exception
    {
        String changed = "EmitPoint name = StartTrace, type = Normal, state = On, trackOnlyIfUIDSet = false";
        // One good change, a show, then four refused changes, each bad in one argument only (type
        // Remote, state Maybe, flag yes, unknown name), then a final show.
        String out = ServerRun.run(CONFIG,
            "modifyEmitPoint StartTrace Normal On false",
            "showEmitPoint StartTrace",
            "modifyEmitPoint StartTrace Remote Off true",
            "modifyEmitPoint StartTrace Local Maybe true",
            "modifyEmitPoint StartTrace Local Off yes",
            "modifyEmitPoint NoSuchPoint Local Off true",
            "showEmitPoint StartTrace");
        assertTrue(out.contains("Emit point updated."), out);
        assertTrue(out.contains("Type must be either 'Local' or 'Normal'"), out);
        assertTrue(out.contains("State must be either 'On' or 'Off'"), out);
        assertTrue(out.contains("trackOnlyIfUIDSet must be either 'true' or 'false'"), out);
        assertTrue(out.contains("Emit point with name 'NoSuchPoint' not found"), out);
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // matches exactly; one update means none of the refused commands was applied.
        assertEquals(1, out.split("Emit point updated", -1).length - 1, out);
        // Both show commands print the changed line, so the refused commands left the point as the
        // good one set it.
        assertEquals(2, out.split(changed, -1).length - 1, out);
    }
}
