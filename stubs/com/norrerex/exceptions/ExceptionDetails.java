// Stand-in for the product's IDL exception details: what every product exception carries.
// Not the product's type; a small replacement so the project's code can be built and run here.
package com.norrerex.exceptions;

public final class ExceptionDetails
{
    public String message;
    public String dateTime;
    public short severity;
    public int error;

    public ExceptionDetails(String p_message, String p_dateTime, short p_severity, int p_error)
    {
        message = p_message;
        dateTime = p_dateTime;
        severity = p_severity;
        error = p_error;
    }
}
