// Stand-in for the product's IDL exception TransactionFailedException, with its public details.
// Not the product's type; a small replacement so the project's code can be built and run here.
package com.norrerex.exceptions;

import org.omg.CORBA.UserException;

public final class TransactionFailedException extends UserException
{
    public ExceptionDetails details;

    public TransactionFailedException(String p_reason, ExceptionDetails p_details)
    {
        super(p_reason);
        details = p_details;
    }
}
