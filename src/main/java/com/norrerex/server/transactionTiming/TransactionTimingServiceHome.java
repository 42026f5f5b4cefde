package com.norrerex.server.transactionTiming;

/**
 * This interface is the home for the TransactionTimingService.
 */
public interface TransactionTimingServiceHome
{
    /**
     * Registry key for the service home; the interface declares nothing else.
     */
    String HOME_NAME = "TransactionTimingServiceHome";
}
