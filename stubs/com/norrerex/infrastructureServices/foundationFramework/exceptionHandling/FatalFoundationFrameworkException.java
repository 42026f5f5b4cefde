// Stand-in for the host's foundation framework: the unchecked exception that aborts a process's
// start-up. Not the host's class; a small replacement so the homes can be built and run here.
package com.norrerex.infrastructureServices.foundationFramework.exceptionHandling;

public class FatalFoundationFrameworkException extends RuntimeException
{
    public FatalFoundationFrameworkException(String p_message)
    {
        super(p_message);
    }

    public FatalFoundationFrameworkException(Throwable p_cause, String p_message)
    {
        super(p_message, p_cause);
    }
}
