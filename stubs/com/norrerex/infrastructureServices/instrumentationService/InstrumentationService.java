// Stand-in for the host's instrumentation service: gives the transaction timer factory.
// Not the host's class; a small replacement.
package com.norrerex.infrastructureServices.instrumentationService;

public class InstrumentationService
{
    private final TransactionTimerFactory transactionTimerFactory = new TransactionTimerFactory();

    public TransactionTimerFactory getTransactionTimerFactory()
    {
        return transactionTimerFactory;
    }
}
