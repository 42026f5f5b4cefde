// Stand-in for the host's systems-management service: thrown when a configured property is
// missing. Not the host's class; a small replacement so the homes can be built and run here.
package com.norrerex.infrastructureServices.systemsManagementService;

public class NoSuchPropertyException extends Exception
{
    public NoSuchPropertyException(String p_message)
    {
        super(p_message);
    }
}
