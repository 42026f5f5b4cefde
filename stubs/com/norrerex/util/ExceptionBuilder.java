// Stand-in for the product's exception builder: makes a product exception with its details.
// Not the product's class; a small replacement.
package com.norrerex.util;

import com.norrerex.exceptions.ExceptionDetails;
import com.norrerex.exceptions.TransactionFailedException;

import java.time.LocalDateTime;

public final class ExceptionBuilder
{
    private ExceptionBuilder()
    {
    }

    public static TransactionFailedException transactionFailedException(String p_message, int p_error)
    {
        return new TransactionFailedException(p_message,
            new ExceptionDetails(p_message, LocalDateTime.now().toString(), (short) 0, p_error));
    }
}
