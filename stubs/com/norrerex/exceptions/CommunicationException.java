// Stand-in for the product's IDL exception CommunicationException, with its public details.
// Not the product's type; a small replacement so the project's code can be built and run here.
package com.norrerex.exceptions;

import org.omg.CORBA.UserException;

public final class CommunicationException extends UserException
{
    public ExceptionDetails details;

    public CommunicationException(String p_reason, ExceptionDetails p_details)
    {
        super(p_reason);
        details = p_details;
    }
}
