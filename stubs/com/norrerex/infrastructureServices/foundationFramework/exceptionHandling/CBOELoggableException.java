// Stand-in for the host's foundation framework: the checked exception of a failed home lookup.
// Not the host's class; a small replacement so the homes can be built and run here.
package com.norrerex.infrastructureServices.foundationFramework.exceptionHandling;

public class CBOELoggableException extends Exception
{
    public CBOELoggableException(String p_message)
    {
        super(p_message);
    }
}
