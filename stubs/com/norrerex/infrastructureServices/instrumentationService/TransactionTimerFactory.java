// Stand-in for the host's instrumentation service: holds the local and the remote transaction
// timer of the process. Not the host's class; a small replacement.
package com.norrerex.infrastructureServices.instrumentationService;

import com.norrerex.instrumentationService.transactionTimingCommon.TransactionTimer;

public class TransactionTimerFactory
{
    private final TransactionTimer localTimer = new TransactionTimer("local");
    private final TransactionTimer remoteTimer = new TransactionTimer("remote");

    public TransactionTimer getLocalTransactionTimer()
    {
        return localTimer;
    }

    public TransactionTimer getRemoteTransactionTimer()
    {
        return remoteTimer;
    }
}
