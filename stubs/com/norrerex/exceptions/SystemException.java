// Stand-in for the product's IDL exception SystemException, with its public details.
// Not the product's type; a small replacement so the project's code can be built and run here.
package com.norrerex.exceptions;

import org.omg.CORBA.UserException;

public final class SystemException extends UserException
{
    public ExceptionDetails details;

    public SystemException(String p_reason, ExceptionDetails p_details)
    {
        super(p_reason);
        details = p_details;
    }
}
